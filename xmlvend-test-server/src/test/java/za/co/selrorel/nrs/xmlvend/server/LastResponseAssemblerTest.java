/*
 * Checks that the last-response assembler fills a template's empty lastResponse element from a
 * stored SOAP fault. The content comes from the XMLVend fault carried in the fault's detail, and
 * lastResponse is marked with an xsi:type.
 */
package za.co.selrorel.nrs.xmlvend.server;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import nu.xom.Builder;
import nu.xom.Element;
import nu.xom.XPathContext;

import org.junit.Test;

import za.co.milatia.framework.ooxml.XMLMessage;

public class LastResponseAssemblerTest
{
    private static XMLMessage message( String xml ) throws Exception
    {
        return new XMLMessage( new Builder().build( new StringReader( xml ) ) );
    }

    @Test
    public void storedSOAPFaultIsInsertedAsItsXMLVendFault() throws Exception
    {
        String base = " xmlns:base='" + XMLVendConstants.XMLVEND_BASE_NAMESPACE + "'";
        // compact, then indented as a literal response file may be
        for ( String n : new String[] { "", "\n  " } )
        {
            XMLMessage template = message( "<base:lastRespAdviceResp" + base + "><base:lastResponse/></base:lastRespAdviceResp>" );
            // The indented pass puts whitespace text beside faultcode, detail and the fault
            // response, and the result must not depend on it.
            XMLMessage fault = message( "<soap:Fault xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'>" + n
                + "<faultcode>soap:Server</faultcode><faultstring>Duplicate</faultstring><detail>" + n
                + "<base:xmlvendFaultResp" + base + "><base:fault><base:desc>Duplicate</base:desc></base:fault>"
                + "</base:xmlvendFaultResp>" + n + "</detail>" + n + "</soap:Fault>" );

            XMLMessage result = new LastResponseAssembler().buildLastResponse( template, fault );

            XPathContext xpc = new XPathContext( "base", XMLVendConstants.XMLVEND_BASE_NAMESPACE );
            Element lastResponse = (Element)result.getMessage().query( "/*/base:lastResponse", xpc ).get( 0 );
            // The type is checked as the literal b0:XMLVendFaultResp in the schema-instance
            // namespace.
            assertEquals( "b0:XMLVendFaultResp",
                lastResponse.getAttributeValue( "type", XMLVendConstants.SCHEMA_INSTANCE_NAMESPACE ) );
            // The path is relative to lastResponse, so the fault's content must sit directly
            // inside it.
            assertEquals( "Duplicate", lastResponse.query( "base:fault/base:desc", xpc ).get( 0 ).getValue() );
        }
    }
}
