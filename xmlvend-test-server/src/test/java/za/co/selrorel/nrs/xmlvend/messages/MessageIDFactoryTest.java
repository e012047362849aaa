/*
 * Parses message IDs from four fixed requests on four threads at once, 2000 times on each thread.
 * Each thread must always read back its own dateTime, which fails if concurrent parses disturb
 * each other.
 */
package za.co.selrorel.nrs.xmlvend.messages;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import nu.xom.Builder;
import nu.xom.Document;

import org.junit.Test;

public class MessageIDFactoryTest
{
    @Test
    public void requestsIdentifiedConcurrentlyKeepTheirOwnDates() throws Exception
    {
        ExecutorService threads = Executors.newFixedThreadPool( 4 );
        List<Future<?>> results = new ArrayList<Future<?>>();
        for ( int t = 0; t < 4; t++ )
        {
            // Each thread gets a distinct time: t=0 gives 20100110101500 and t=3 gives
            // 20130413101500.
            final String dateTime = "20" + (10 + t) + "0" + (1 + t) + "1" + t + "101500";
            final Document request = new Builder().build( new StringReader(
                "<base:creditVendReq xmlns:base='http://www.nrs.selrorel.co.za/xmlvend/base/2.1/schema'>"
                + "<base:msgID dateTime='" + dateTime + "' uniqueNumber='1'/></base:creditVendReq>" ) );
            results.add( threads.submit( () -> {
                for ( int i = 0; i < 2000; i++ )
                {
                    // A new SimpleDateFormat for each check keeps the expected value itself free
                    // of shared state.
                    assertEquals( new SimpleDateFormat( "yyyyMMddHHmmss" ).parse( dateTime ),
                        MessageIDFactory.getMessageIDFromRequestMessage( request ).getDateTime() );
                }
                // Returning a value makes the lambda a Callable, which may throw the checked
                // ParseException.
                return null;
            } ) );
        }
        for ( Future<?> result : results )
        {
            // get rethrows a worker's assertion failure wrapped in ExecutionException, so that
            // failure fails the test.
            result.get();
        }
        threads.shutdown();
    }
}
