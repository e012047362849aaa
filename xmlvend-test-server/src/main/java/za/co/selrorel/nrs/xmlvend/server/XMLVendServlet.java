/*
 * Servlet that builds one SOAP processor at init, over three classpath schemas, with the XMLVend
 * request processor and a fault factory that reads the responses directory. Each POST body is
 * parsed as XML and processed. The reply envelope is written back as UTF-8, with a status set by
 * whether it is a fault. All requests share the one processor field.
 */
package za.co.selrorel.nrs.xmlvend.server;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Serializer;

import org.apache.log4j.Logger;

import xmlhttp.framework.messaging.HttpServletSOAPMessage;

import za.co.selrorel.nrs.xmlvend.server.faults.XMlVendFaultFactory;
import za.co.milatia.framework.ooxml.soap.SOAPMessage;
import za.co.milatia.framework.ooxml.soap.processing.SOAPProcessor;
import za.co.milatia.framework.ooxml.types.SchemaLocator;

/**
 * Receives XMLVend SOAP requests over HTTP and answers them through the SOAP processor
 */
public class XMLVendServlet extends HttpServlet
{
    /**
     * Builds the SOAP processor over the shipped schemas, with the XMLVend request
     * processor and fault templates read from the responses directory
     */
    public void init() throws ServletException
    {
        try
        {
            processor = SOAPProcessor.Factory.getInstance( null, new SchemaLocator()
            {
                public Iterable<URL> getSchemaURLs()
                {
                    // A new list is built on each call, with the schemas in SCHEMAS order.
                    List<URL> urls = new ArrayList<URL>();
                    for ( String schema : SCHEMAS )
                    {
                        urls.add( XMLVendServlet.class.getClassLoader().getResource( schema ) );
                    }
                    return urls;
                }
            } );
            processor.addProcessor( new BaseRequestProcessor() );
            processor.setFaultFactory( new XMlVendFaultFactory( BaseRequestProcessor.getInstanceFileDir() ) );
            logger.info( "XMLVend test server ready, responses in " + BaseRequestProcessor.getInstanceFileDir() );
        }
        catch ( Exception e )
        {
            // A ServletException from init keeps the container from putting the servlet into
            // service.
            throw new ServletException( "XMLVend test server failed to start", e );
        }
    }

    protected void doPost( HttpServletRequest request, HttpServletResponse response )
        throws ServletException, IOException
    {
        SOAPMessage reply;
        try
        {
            Document document = new Builder().build( request.getInputStream() );
            reply = processor.process( new HttpServletSOAPMessage( request, document ) );
        }
        catch ( Exception e )
        {
            // Malformed XML and any processing failure become a ServletException, so no SOAP reply
            // is written for them.
            throw new ServletException( e );
        }
        // SOAP 1.1 sends faults with HTTP status 500
        response.setStatus( reply.isFault() ? HttpServletResponse.SC_INTERNAL_SERVER_ERROR : HttpServletResponse.SC_OK );
        response.setContentType( "text/xml; charset=UTF-8" );
        // Status and content type are set before the body is written, as they must be. The charset
        // in the header matches the Serializer's encoding.
        new Serializer( response.getOutputStream(), "UTF-8" ).write( reply.getSOAPEnvelope() );
    }

    /**
     * Classpath resource names, looked up through the servlet's class loader.
     */
    private static final String[] SCHEMAS = { "xmlvend-base.xsd", "xmlvend-revenue.xsd", "xmlvend-meter.xsd" };
    private static Logger logger = Logger.getLogger( XMLVendServlet.class );
    private SOAPProcessor processor;
}
