/*
 * Builds SOAP fault envelopes around a given detail fragment and checks which element
 * getFaultDetail returns.
 */
package za.co.milatia.framework.ooxml.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import nu.xom.Builder;

import org.junit.Test;

public class SOAPMessageTest
{
	private static SOAPMessage fault(String detail) throws Exception
	{
		return new SOAPMessage(new Builder().build(new StringReader(
				"<soap:Envelope xmlns:soap='" + SOAPMessageFactory.SOAP_NAMESPACE + "'><soap:Body><soap:Fault>"
				+ "<faultcode>soap:Server</faultcode><faultstring>failed</faultstring>" + detail
				+ "</soap:Fault></soap:Body></soap:Envelope>")));
	}

	@Test
	public void faultDetailIsTheDetailsFirstChildElement() throws Exception
	{
		// Of the two children of detail only the first is returned; with no detail element at all
		// the result is null.
		assertEquals("first", fault("<detail><first/><second/></detail>").getFaultDetail().getLocalName());
		assertNull(fault("").getFaultDetail());
	}
}
