/*
 * Builds SOAP fault responses by selecting an XSLT template from the class of the raised exception
 * and running the request message through it. createFaultMessage asks an XSLTFileFaultMap, built
 * over a base directory, for the template, walking superclasses until a mapping is found. It then
 * calls respondByTransformation, which serialises the request to UTF-8 bytes and passes a
 * timestamp and the exception's class name and message as stylesheet parameters. The output is
 * parsed back with XOM. Any failure along the way is logged and yields null instead of a fault
 * message.
 */
package za.co.selrorel.nrs.xmlvend.server.faults;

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

import za.co.milatia.framework.ooxml.XMLMessage;
import za.co.milatia.framework.ooxml.soap.SOAPMessage;
import za.co.milatia.framework.ooxml.soap.SOAPMessageFactory;
import za.co.milatia.framework.ooxml.soap.processing.SOAPFaultFactory;

/**
 * Creates SOAP fault messages by transforming the request with the
 * XSLT template mapped to the type of the exception raised.
 */
public class XMlVendFaultFactory implements SOAPFaultFactory {

    public XMlVendFaultFactory(File baseDir) throws IOException {
        // The map scans the directory inside its own constructor, so an unreadable base directory
        // fails construction here.
        faultMap = new XSLTFileFaultMap(baseDir);
    }

    public SOAPMessage createFaultMessage(Throwable exception,
                                          SOAPMessage request) {
        logger.debug("Creating fault message for: " + exception.getClass().getName());
        
        File template = faultMap.getFaultTemplate(exception.getClass());
        Document response = null;
        
        try {
            logger.debug("Creating fault with template: " + template);
            // A missing template is raised as an exception so that it reaches the same catch as a
            // failed transformation and also returns null.
            if (template == null) {
                throw new NullPointerException("No fault template");
            }
            
            response = respondByTransformation(template, request, exception);
            
        }
        catch (Exception e) {
            logger.error("Fault response creation failed", e);
            return null;
        }
        // This is reached only when the transformation succeeded, so response is non-null here;
        // its root element becomes the SOAP message.
        return SOAPMessageFactory.getInstance().createMessage(response.getRootElement());
        
    }

    /**
     * Generate a response by transforming the request using an XSLT template.
     * Transformation parameters are also generated for the transformation.
     */
    protected Document respondByTransformation(File responseTemplate,
                                               XMLMessage input,
                                               Throwable exception) throws TransformerException,
                                                                           IOException,
                                                                           ParsingException {
        logger.debug("Creating XSL transformer");
        Transformer transformer =
            TransformerFactory.newInstance().newTransformer(new StreamSource(responseTemplate));

        // UTF-8, the encoding the XSLT parser assumes for XML without an encoding declaration
        byte[] xmlData = input.getMessage().toXML().getBytes("UTF-8");
        ByteArrayInputStream  bis = new ByteArrayInputStream(xmlData);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(256);

        Date now = new Date();
        SimpleDateFormat formatter =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); // ISO 8601 DateTime format without MilliSecs or TimeZone.
        String respDateTime = formatter.format(now);

        // A template reads these values by declaring xsl:param named Date, exception.class and
        // exception.message.
        transformer.setParameter("Date", respDateTime);
        if (exception != null) {
            transformer.setParameter("exception.class", exception.getClass().getName());
            // An exception without a message passes an empty exception.message.
            transformer.setParameter("exception.message", exception.getMessage() != null ? exception.getMessage() : "");
        }

        logger.debug("Transforming request using response");

        // Output is buffered in memory and then re-parsed, so malformed stylesheet output surfaces
        // as a ParsingException, and the caller returns null.
        transformer.transform(new StreamSource(bis), new StreamResult(bos));
        byte[] data = bos.toByteArray();
        logger.debug("Done (ready for sending to client - " + data.length + " bytes)");
        return xomBuilder.build(new ByteArrayInputStream(data));
    }


    private static Logger logger = Logger.getLogger(XMlVendFaultFactory.class);
    private Builder xomBuilder = new Builder();
    private FaultMap faultMap;
}
