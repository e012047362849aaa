/*
 * Checks that a fault built for an exception with no message still carries the response templates'
 * fault detail, loaded from src/main/responses.
 */
package za.co.selrorel.nrs.xmlvend.server.faults;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringReader;

import nu.xom.Builder;

import org.junit.Test;

import za.co.milatia.framework.ooxml.soap.SOAPMessage;
import za.co.milatia.framework.ooxml.soap.SOAPMessageFactory;
import za.co.selrorel.nrs.xmlvend.server.XMLVendConstants;

public class XMlVendFaultFactoryTest
{
    @Test
    public void exceptionWithoutMessageGetsTheTemplatesFault() throws Exception
    {
        // A minimal SOAP envelope with a creditVendReq and a clientID gives the factory a request
        // to answer.
        SOAPMessage request = new SOAPMessage( new Builder().build( new StringReader(
            "<soap:Envelope xmlns:soap='" + SOAPMessageFactory.SOAP_NAMESPACE + "'><soap:Body>"
            + "<base:creditVendReq xmlns:base='" + XMLVendConstants.XMLVEND_BASE_NAMESPACE + "'><base:clientID ean='1001'/>"
            + "</base:creditVendReq></soap:Body></soap:Envelope>" ) ) );

        // A NullPointerException made with no argument has a null message, which is the case under
        // test.
        SOAPMessage fault = new XMlVendFaultFactory( new File( "src/main/responses" ) )
            .createFaultMessage( new NullPointerException(), request );

        // Only the detail element's local name is checked.
        assertEquals( "xmlvendFaultResp", fault.getFaultDetail().getLocalName() );
    }
}
