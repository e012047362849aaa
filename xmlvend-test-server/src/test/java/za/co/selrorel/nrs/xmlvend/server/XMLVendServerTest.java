/*
 * Starts the real webapp in an embedded Jetty on a free local port, with user.home pointed at an
 * emptied test folder. The tests post XMLVend SOAP requests over HTTP and read back the status and
 * chosen XPath values. All tests share one server, and each uses its own client ID.
 */
package za.co.selrorel.nrs.xmlvend.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Nodes;
import nu.xom.XPathContext;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Posts SOAP requests to the webapp (its web.xml and servlet) in an embedded Jetty
 */
public class XMLVendServerTest
{
    private static Server server;
    private static String url;

    @BeforeClass
    public static void startServer() throws Exception
    {
        File home = new File( "target/test-home" );
        if ( home.exists() )
        {
            // Files.walk lists a folder before its contents, so reverse order deletes the children
            // first and each folder is empty when its turn comes.
            try ( Stream<java.nio.file.Path> paths = Files.walk( home.toPath() ) )
            {
                paths.sorted( Comparator.reverseOrder() ).forEach( p -> p.toFile().delete() );
            }
        }
        // This is set before the responses folder is set up and before the webapp starts.
        System.setProperty( "user.home", home.getAbsolutePath() );
        // one template with the .xslt extension that the responses folder also accepts
        BaseRequestProcessor.setupInstanceFileDir();
        File responses = BaseRequestProcessor.getInstanceFileDir();
        new File( responses, "trialCreditVend.xsl" ).renameTo( new File( responses, "trialCreditVend.xslt" ) );
        // Port 0 lets the system choose a free port, which is read back from the connector below.
        server = new Server( new InetSocketAddress( "localhost", 0 ) );
        WebAppContext webapp = new WebAppContext( "src/main/webapp", "/" );
        // Classes come from the test's own class path first, so the webapp and this test share one
        // copy of each class.
        webapp.setParentLoaderPriority( true );
        server.setHandler( webapp );
        server.start();
        url = "http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/xmlvend";
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        server.stop();
    }

    /**
     * Wraps a request element in a SOAP envelope. The element gets the base, rev and meter
     * prefixes, the given client EAN, a fixed terminal EAN and the given ID markup, so an empty
     * ids string gives a request with no msgID.
     */
    static String request( String element, String client, String ids )
    {
        return "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body>"
            + "<" + element + " xmlns:base='" + XMLVendConstants.XMLVEND_BASE_NAMESPACE
            + "' xmlns:rev='" + XMLVendConstants.XMLVEND_REVENUE_NAMESPACE
            + "' xmlns:meter='" + XMLVendConstants.XMLVEND_METER_NAMESPACE + "'>"
            + "<base:clientID ean='" + client + "'/><base:terminalID ean='6004708001982'/>" + ids
            + "</" + element + "></soap:Body></soap:Envelope>";
    }

    static String msgID( int number )
    {
        // Every message uses the same dateTime, so only the number tells IDs apart.
        return "<base:msgID dateTime='20261212101500' uniqueNumber='" + number + "'/>";
    }

    static String advice( int number, int adviceFor )
    {
        // adviceFor is the number of the earlier message that the advice refers to.
        return msgID( number ) + "<base:adviceReqMsgID dateTime='20261212101500' uniqueNumber='" + adviceFor + "'/>";
    }

    static HttpURLConnection send( String body, String acceptEncoding ) throws IOException
    {
        HttpURLConnection c = (HttpURLConnection)new URL( url ).openConnection();
        c.setDoOutput( true );
        c.setRequestProperty( "Content-Type", "text/xml; charset=UTF-8" );
        if ( acceptEncoding != null )
        {
            c.setRequestProperty( "Accept-Encoding", acceptEncoding );
        }
        c.getOutputStream().write( body.getBytes( "UTF-8" ) );
        return c;
    }

    static InputStream body( HttpURLConnection c ) throws IOException
    {
        // For statuses of 400 and up getInputStream throws, so SOAP faults sent with 500 are read
        // from the error stream.
        return c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
    }

    /**
     * Posts the request and returns the HTTP status, then the values the XPath expressions select
     */
    static String post( String body, String... xpaths ) throws Exception
    {
        // Sent without Accept-Encoding, so the reply can be parsed without gunzipping.
        HttpURLConnection c = send( body, null );
        Document reply = new Builder().build( body( c ) );
        // For example, status 200 and two selected values give "200 6004708001981 7", and a path
        // that selects nothing adds "-".
        StringBuilder result = new StringBuilder().append( c.getResponseCode() );
        for ( String xpath : xpaths )
        {
            Nodes n = reply.query( xpath, XPC );
            result.append( ' ' ).append( n.size() > 0 ? n.get( 0 ).getValue() : "-" );
        }
        return result.toString();
    }

    @Test
    public void eachStoredResponseTypeGetsItsResponse() throws Exception
    {
        assertEquals( "200 6004708001981 7",
            post( request( "rev:creditVendReq", "6004708001981", msgID( 7 ) ),
                "/*/*/rev:creditVendResp/base:clientID/@ean", "//base:reqMsgID/@uniqueNumber" ) );
        String[] types = { "rev:cancelVendReq", "rev:startBatchReq", "rev:endBatchReq", "rev:payAccReq",
            "rev:freeIssueReq", "rev:meterCreditTransferReq", "meter:custReportFaultReq" };
        for ( int i = 0; i < types.length; i++ )
        {
            // replace turns each request type into its response name, for example
            // rev:cancelVendReq into rev:cancelVendResp.
            String response = types[i].replace( "Req", "Resp" );
            // Numbers 10 to 16 differ from 7 and from each other, so none is a repeat; the type
            // serves as the assertion message.
            assertEquals( response, "200 " + (10 + i),
                post( request( types[i], "6004708001981", msgID( 10 + i ) ), "/*/*/" + response + "/base:reqMsgID/@uniqueNumber" ) );
        }
    }

    @Test
    public void repeatedMsgIDIsAFault() throws Exception
    {
        String vend = request( "rev:creditVendReq", "1002", msgID( 1 ) );
        assertEquals( "200", post( vend ) );
        // The second send of the same ID is a fault with status 500, and its detail still names
        // client 1002.
        assertEquals( "500 Duplicate message ID detected. 1002",
            post( vend, "//soap:Fault/faultstring", "//detail/base:xmlvendFaultResp/base:clientID/@ean" ) );
    }

    @Test
    public void lastResponseAdviceReturnsTheStoredResponse() throws Exception
    {
        String xpath = "//faultstring";
        // Client 1003 has sent nothing yet, so there is nothing stored to return.
        assertEquals( "500 No response stored for client: Client ID: 1003",
            post( request( "base:lastRespAdviceReq", "1003", advice( 2, 1 ) ), xpath ) );
        post( request( "rev:creditVendReq", "1003", msgID( 1 ) ) );
        // The stored response is for message 1, but the advice asks for message 2.
        assertEquals( "500 Stored response does not match requested message.",
            post( request( "base:lastRespAdviceReq", "1003", advice( 3, 2 ) ), xpath ) );
        // Asking for message 1 returns the stored credit vend response inside lastResponse, typed
        // rev:CreditVendResp.
        assertEquals( "200 rev:CreditVendResp 1 000001",
            post( request( "base:lastRespAdviceReq", "1003", advice( 4, 1 ) ),
                "/*/*/base:lastRespAdviceResp/base:lastResponse/@xsi:type",
                "//base:lastResponse/base:reqMsgID/@uniqueNumber", "//base:lastResponse/rev:creditVendReceipt/@receiptNo" ) );
    }

    @Test
    public void reversalAdviceAnswersOnlyForTheLastResponse() throws Exception
    {
        post( request( "rev:creditVendReq", "1004", msgID( 1 ) ) );
        assertEquals( "500 Stored response does not match requested message.",
            post( request( "base:reversalAdviceReq", "1004", advice( 3, 2 ) ), "//faultstring" ) );
        // Only advice naming message 1, the last response for client 1004, is answered.
        assertEquals( "200 1", post( request( "base:reversalAdviceReq", "1004", advice( 4, 1 ) ),
            "/*/*/base:reversalAdviceResp/base:reqMsgID/@uniqueNumber" ) );
    }

    @Test
    public void trialCreditVendIsAnsweredButNotStored() throws Exception
    {
        post( request( "rev:creditVendReq", "1005", msgID( 1 ) ) );
        assertEquals( "200 2", post( request( "rev:trialCreditVendReq", "1005", msgID( 2 ) ),
            "/*/*/rev:trialCreditVendResp/base:reqMsgID/@uniqueNumber" ) );
        // The last response is still for message 1, so the trial vend of message 2 was not stored.
        assertEquals( "200 1", post( request( "base:lastRespAdviceReq", "1005", advice( 3, 1 ) ),
            "//base:lastResponse/base:reqMsgID/@uniqueNumber" ) );
    }

    @Test
    public void unidentifiableOrUnknownRequestsAreFaults() throws Exception
    {
        // A request with no msgID is refused as a server fault.
        assertEquals( "500 soap:Server Unable to get message ID",
            post( request( "rev:creditVendReq", "1006", "" ), "//faultcode", "//faultstring" ) );
        // A body element from an unknown namespace is a client fault.
        assertEquals( "500 soap:Client",
            post( "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body><x:foo xmlns:x='urn:x'/>"
                + "</soap:Body></soap:Envelope>", "//faultcode" ) );
    }

    @Test
    public void repliesAreGzippedOnlyWhenAskedFor() throws Exception
    {
        HttpURLConnection gzipped = send( request( "rev:creditVendReq", "1007", msgID( 1 ) ), "gzip, deflate" );
        assertEquals( "gzip", gzipped.getHeaderField( "Content-Encoding" ) );
        // The body is gunzipped here, since HttpURLConnection does not decode it.
        assertEquals( "1", new Builder().build( new GZIPInputStream( body( gzipped ) ) )
            .query( "/*/*/rev:creditVendResp/base:reqMsgID/@uniqueNumber", XPC ).get( 0 ).getValue() );
        // Message 2 avoids a duplicate ID fault for client 1007.
        HttpURLConnection plain = send( request( "rev:creditVendReq", "1007", msgID( 2 ) ), null );
        assertNull( plain.getHeaderField( "Content-Encoding" ) );
        assertEquals( 1, new Builder().build( body( plain ) ).query( "//rev:creditVendResp", XPC ).size() );
    }

    /**
     * Namespace prefixes for every XPath in these tests; the static block below runs after this
     * field is set because of their order.
     */
    static final XPathContext XPC = new XPathContext( "base", XMLVendConstants.XMLVEND_BASE_NAMESPACE );
    static
    {
        XPC.addNamespace( "rev", XMLVendConstants.XMLVEND_REVENUE_NAMESPACE );
        XPC.addNamespace( "meter", XMLVendConstants.XMLVEND_METER_NAMESPACE );
        XPC.addNamespace( "soap", "http://schemas.xmlsoap.org/soap/envelope/" );
        XPC.addNamespace( "xsi", XMLVendConstants.SCHEMA_INSTANCE_NAMESPACE );
    }
}
