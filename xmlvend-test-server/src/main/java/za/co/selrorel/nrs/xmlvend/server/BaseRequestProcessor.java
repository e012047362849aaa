/*
 * Answers XMLVend test requests with canned responses read from a per-user directory. The XMLType
 * annotations route each request type to a handler, and every handler runs the
 * common-name/client-ID certificate check, either through process or directly. getResponseMessage
 * then finds the response file for the request's type and either parses it as-is (.xml) or runs
 * the request through it as an XSLT stylesheet (.xsl/.xslt). Vend-style requests go through
 * processMessageWithStoredResponse, which records each response in the last-response store; a
 * later LastRespAdviceReq inserts that stored response into its own template. init must run before
 * any handler, because it creates the response map, the store and the type extractor.
 */
package za.co.selrorel.nrs.xmlvend.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.ParsingException;

import org.apache.log4j.Logger;

import xmlhttp.framework.config.FrameworkSetup;
import xmlhttp.framework.config.ZipInflator;

import za.co.selrorel.nrs.xmlvend.server.advice.LastResponseStore;
import za.co.selrorel.nrs.xmlvend.server.advice.impl.InMemoryLastResponseStore;
import za.co.selrorel.nrs.xmlvend.server.security.ClientIDSSLException;
import za.co.selrorel.nrs.xmlvend.server.security.CommonNameClientIDCheck;
import za.co.milatia.framework.impl.ooxml.basic.types.MessageTypeExtractor;
import za.co.milatia.framework.ooxml.XMLMessage;
import za.co.milatia.framework.ooxml.processing.XMLProcessor;
import za.co.milatia.framework.ooxml.processing.XMLType;
import za.co.milatia.framework.ooxml.types.SchemaType;
import za.co.milatia.framework.ooxml.types.SchemaTypeRegistry;

/**
 * Processes standard messages - checks certificates and stores responses
 */
public class BaseRequestProcessor implements XMLProcessor
{
    /**
     * Setup support data
     */
    public void init(SchemaTypeRegistry typeRegistry) throws IOException
    {
        // Runs first so that ResponseMap is given a directory that already holds the default set
        // whenever the directory was empty.
        setupInstanceFileDir();
        try
        {
            this.responses = new ResponseMap( getInstanceFileDir(), typeRegistry );
        }
        catch (Exception e)
        {
            // Rethrown, so the processor is not registered without its responses.
            logger.fatal( "Response message map failed", e );
            throw new IOException( "Response message map failed", e );
        }

        // A fresh in-memory store: stored last responses live only in this instance and are
        // dropped if init runs again.
        this.lastResponseStore = new InMemoryLastResponseStore();
        // Used by getResponseMessage to derive the schema type of each outgoing response from its
        // root element.
        typeExtractor = new MessageTypeExtractor( typeRegistry );
    }

    /**
     * This handler and the seven after it differ only in the request type their annotation binds.
     * Each delegates to processMessageWithStoredResponse, so its response becomes the stored last
     * response.
     */
    @XMLType( name = "CreditVendReq", nameSpace = "http://www.nrs.selrorel.co.za/xmlvend/revenue/2.1/schema" )
    public XMLMessage processCreditVend(XMLMessage input) throws Exception
    {
        return processMessageWithStoredResponse(input);
    }

    @XMLType( name = "CancelVendReq", nameSpace = "http://www.nrs.selrorel.co.za/xmlvend/revenue/2.1/schema" )
    public XMLMessage processCancelVend(XMLMessage input) throws Exception
    {
        return processMessageWithStoredResponse( input );
    }

    @XMLType( name = "EndBatchReq", nameSpace = "http://www.nrs.selrorel.co.za/xmlvend/revenue/2.1/schema" )
    public XMLMessage processEndBatch(XMLMessage input) throws Exception
    {
        return processMessageWithStoredResponse( input );
    }

    @XMLType( name = "StartBatchReq", nameSpace = "http://www.nrs.selrorel.co.za/xmlvend/revenue/2.1/schema" )
    public XMLMessage processStartBatch(XMLMessage input) throws Exception
    {
        return processMessageWithStoredResponse( input );
    }

    @XMLType( name = "PayAccReq", nameSpace = "http://www.nrs.selrorel.co.za/xmlvend/revenue/2.1/schema" )
    public XMLMessage processPayAcc(XMLMessage input) throws Exception
    {
        return processMessageWithStoredResponse( input );
    }

    @XMLType( name = "FreeIssueReq", nameSpace = "http://www.nrs.selrorel.co.za/xmlvend/revenue/2.1/schema" )
    public XMLMessage processFreeIssue(XMLMessage input) throws Exception
    {
        return processMessageWithStoredResponse( input );
    }

    @XMLType( name = "MeterCreditTransferReq", nameSpace = "http://www.nrs.selrorel.co.za/xmlvend/revenue/2.1/schema" )
    public XMLMessage processMeterCreditTransfer(XMLMessage input) throws Exception
    {
        return processMessageWithStoredResponse( input );
    }
    
    /**
     * Bound to the meter namespace instead of revenue, but handled the same way as the revenue
     * requests.
     */
    @XMLType( name = "CustReportFaultReq", nameSpace = "http://www.nrs.selrorel.co.za/xmlvend/meter/2.1/schema" )
    public XMLMessage processCustReportFault(XMLMessage input) throws Exception
    {
        return processMessageWithStoredResponse( input );
    }

    /**
     * Reversal advice: after the certificate check, the store is asked for the last response, and
     * the reply is the ReversalAdviceReq response configured in the directory, not the stored
     * message.
     */
    @XMLType( name = "ReversalAdviceReq", nameSpace = "http://www.nrs.selrorel.co.za/xmlvend/base/2.1/schema" )
    public XMLMessage getReversalResponse(XMLMessage input)
        throws ClientIDSSLException,Exception
    {
        logger.debug("Request received to reverse last response");
        cnCheck.cnClientIDcheck(input);
        logger.debug("No client certificates or CN and ClientID match");
        lastResponseStore.getLastResponseMessage(input);
        logger.debug("Message processed, reversing transaction");
        return getResponseMessage(input);
    }

    @XMLType( name = "LastRespAdviceReq", nameSpace = "http://www.nrs.selrorel.co.za/xmlvend/base/2.1/schema" )
    public XMLMessage getLastResponse(XMLMessage input)
        throws ClientIDSSLException,Exception
    {
        // The certificate check comes before the store lookup, so a client that fails it never
        // reaches the stored response.
        cnCheck.cnClientIDcheck(input);
        logger.debug("No client certificates or CN and ClientID match");
        logger.debug("Request received to retrieve last response");

        XMLMessage lastResp = lastResponseStore.getLastResponseMessage(input);
        logger.debug("Last response found, constructing complete response message");
        XMLMessage response = getResponseMessage(input);

        logger.debug("Response template found, inserting last response");
        return lastResponseAssembler.buildLastResponse(response, lastResp);
    }

    /**
     * Serves BaseReq and also acts as the shared first step of every stored-response handler, so
     * the certificate check runs once for each such request.
     */
    @XMLType( name = "BaseReq", nameSpace = "http://www.nrs.selrorel.co.za/xmlvend/base/2.1/schema" )
    public XMLMessage process(XMLMessage input) throws Exception
    {
        logger.debug( "Message received (type: " + input.getType() + ")" );
        cnCheck.cnClientIDcheck(input);
        logger.debug("No client certificates or CN and ClientID match");
        return getResponseMessage(input);
    }

    /**
     * Process a message with stored responses (applicable to most messages)
     * @param input
     * @return response (XMLMessage)
     * @throws Exception
     */
    protected XMLMessage processMessageWithStoredResponse(XMLMessage input) 
            throws Exception
    {
        // If the check or the response lookup throws here, the method exits before storeMessage,
        // so this call leaves the store untouched.
        XMLMessage response = process(input);

        logger.debug("Checking MsgIDs");
        // The result only decides which message is logged; processing continues the same way in
        // both cases.
        if(lastResponseStore.RequestMsgIDPresent(input))
        {
            logger.debug("Message ID's match - This should not happen!!! An exception shoudl have been thrown.");
        }
        else
        {
            logger.info("Request MsgID does not match stored response MsgID. Continuing to process request...");
        }

        logger.debug("Storing response");
        // Stored only after the response is fully built and typed, so a later LastRespAdviceReq
        // can return it. The store receives the response, not the request.
        lastResponseStore.storeMessage(response);

        return response;
    }

    protected XMLMessage getResponseMessage(XMLMessage input)
        throws NoResponseFoundException, Exception
    {
        // The lookup key is the request's schema type; a null file means no response is configured
        // for that type.
        File resp = responses.getResponse( input.getType() );

        if ( resp != null )
        {
            Document response = null;
            // Lower-cased so the extension tests below ignore case; for example, Resp.XSLT counts
            // as .xslt.
            String resName = resp.getName().toLowerCase();
            XMLMessage responseMessage;

            logger.debug(
                    "Responding with: " + resName );
            try
            {
                // A file ending in neither .xml, .xsl nor .xslt leaves response null. The XMLMessage
                // built from it then has no document.
                if ( resName.endsWith( ".xml" ) )
                {
                    logger.warn( "Response will be sent to client literally, and probably contains invalid values. Use XSLT instead." );
                    response = respondLiterally( resp, input );
                } else if ( resName.endsWith( ".xsl" ) || resName.endsWith( ".xslt" ) )
                {
                    response = respondByTransformation( resp, input );
                }
            } catch ( Exception e )
            {
                logger.error( "Unable to send response", e );
                throw e;
            }

            // A failure to derive the type is only logged, and the response is returned without
            // setType being called. LastResponseAssembler later throws for a stored non-fault
            // response whose type is null.
            responseMessage = new XMLMessage(response);
            try
            {
                SchemaType responseType = this.typeExtractor.deriveType(
                    responseMessage.getMessage().getRootElement() );
                responseMessage.setType( responseType );
                logger.debug( "Response message schema type: " + responseType );
            }
            catch(Exception e)
            {
                logger.warn( "Unable to derive schema type of response message" );
            }

            return responseMessage;
        } else
        {
            logger.debug( "No response found for message, raising exception" );
            throw new NoResponseFoundException("The requested Use Case is not supported");
        }
    }

    /**
     * Runs the request through the stylesheet and parses the output as the response document. A
     * new Transformer is compiled from the file on every call, so edits to a stylesheet take
     * effect on the next request.
     */
    protected Document respondByTransformation( File responseTemplate, 
            XMLMessage input )
        throws TransformerException, IOException, ParsingException
    {
        logger.debug( "Creating XSL transformer" );
        Transformer transformer = TransformerFactory.newInstance().newTransformer(
            new StreamSource( responseTemplate ) ); // builds a Transformer that transforms medium to result
        // UTF-8, the encoding the XSLT parser assumes for XML without an encoding declaration
        byte xmlData[] = input.getMessage().toXML().getBytes( "UTF-8" ); // gets the original Document (original format)
        // wraps the 'xmlData' bytes in a ByteArrayInputStream
        // that can be read and transformed by the Transformer
        ByteArrayInputStream bis = new ByteArrayInputStream( xmlData );
        // this ByteArrayOutputStream will store the result of the transformer
        ByteArrayOutputStream bos = new ByteArrayOutputStream( 256 );
        // transform's source: ByteArrayInputStream wrapped with a StreamSource
        // transform's result: ByteArrayOutputStream wrapped with a StreamResult
        // transform its source into its result.

        // Build response timestamp
        Date now = new Date();
        // A new formatter is created on each call, so no SimpleDateFormat is shared between
        // threads. The pattern gives a 19-character local time in the JVM's default zone, with no
        // offset.
        SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );
        String respDateTime = formatter.format( now );

        // A stylesheet reads this value through a top-level parameter named Date.
        transformer.setParameter( "Date", respDateTime );

        logger.debug( "Transforming request using response" );
        transformer.transform( new StreamSource( bis ),
            new StreamResult( bos ) ); // now, bos holds the result of the transformation
        // All transformer output is buffered in memory; the buffer starts at 256 bytes and grows
        // as needed.
        byte[] data = bos.toByteArray();    // gets the transformed XML bytes

        logger.debug( "Done (ready for sending to client)"+ data.length+" bytes)" );

        // The output must be a single well-formed XML document, or XOM throws ParsingException,
        // which getResponseMessage logs and rethrows.
        return xomBuilder.build(
            new ByteArrayInputStream( data ) );
    }

    /**
     * The request is not used: the file is returned exactly as stored, which is why
     * getResponseMessage warns that its values may not fit the request.
     */
    protected Document respondLiterally( File responseMessage, XMLMessage input )
        throws IOException, ParsingException
    {
        return xomBuilder.build( responseMessage );
    }

    /**
     * Resolved through FrameworkSetup on every call, under the user directory it manages.
     */
    public static File getInstanceFileDir() throws IOException
    {
        return FrameworkSetup.getUserDirectory(
            "xmlvend/test-server/responses" );
    }

    public static void setupInstanceFileDir() throws IOException
    {
        // list() returns null if the path is not a readable directory. The default zip is
        // unpacked only when the directory is empty.
        String[] files = getInstanceFileDir().list();
        if ( files == null )
        {
            throw new IOException( "Unable to read response directory: " + getInstanceFileDir() );
        }
        if ( files.length == 0 )
        {
            logger.debug( "No instance files in responses directory, unpacking default set" );
            // Reads the default set from the classpath resource and extracts it into the same
            // directory that init later builds ResponseMap from.
            ZipInflator.inflateZipStream(
                BaseRequestProcessor.class.getClassLoader().getResourceAsStream(
                    "xmlvend-responses-default.zip" ),
                getInstanceFileDir() );
        }
    }


    /**
     * Static and shared by all instances; the static setup method uses it too.
     */
    private static Logger logger = Logger.getLogger( BaseRequestProcessor.class );
    private SchemaTypeRegistry typeRegistry;
    /**
     * Specific for building the SchemaType for response messages
     */
    private MessageTypeExtractor typeExtractor;
    /**
     * Null until init runs, and getResponseMessage dereferences it, so every handler depends on
     * init having run.
     */
    private ResponseMap responses;
    /**
     * One XOM builder per processor, reused for both literal and transformed responses.
     */
    private Builder xomBuilder = new Builder();
    /**
     * Written by processMessageWithStoredResponse and read by both advice handlers.
     */
    private LastResponseStore lastResponseStore;
    /**
     * Reused for every LastRespAdviceReq handled by this processor.
     */
    private LastResponseAssembler lastResponseAssembler = new LastResponseAssembler();
    /**
     * Performs the common-name/client-ID certificate check that each handler runs before building
     * a response.
     */
    private CommonNameClientIDCheck cnCheck = new CommonNameClientIDCheck();

}
