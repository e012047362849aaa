/*
 * Builds SOAP envelopes around a payload, taken either from an XMLMessage's root element or from a
 * bare element, and returns them as SOAPMessage objects. getInstance creates the single stateless
 * instance on first use.
 */
package za.co.milatia.framework.ooxml.soap;

import nu.xom.Document;
import nu.xom.Element;

import za.co.milatia.framework.ooxml.XMLMessage;

public class SOAPMessageFactory
{
	private static SOAPMessageFactory instance;
	public static final String SOAP_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";
	
	private SOAPMessageFactory()
	{
	}
	
	public static SOAPMessageFactory getInstance()
	{
		if (instance == null)
		{
			instance = new SOAPMessageFactory();
		}
			
		return instance;
	}
	
	public SOAPMessage createMessage(XMLMessage bodyContent) throws Exception
	{
		Element root = new Element("Envelope", SOAP_NAMESPACE);
		Element body = new Element("Body", SOAP_NAMESPACE);
		root.insertChild(body, 0);
		// The payload root is copied so the caller's document keeps its element; for a SOAPMessage
		// argument, getMessage yields its body payload rather than its envelope.
		body.insertChild(bodyContent.getMessage().getRootElement().copy(), 0);
		Document msg = new Document(root);
		
		return new SOAPMessage(msg);
	}
	
	public SOAPMessage createMessage(Element bodyContent)
	{
		Element root = new Element("Envelope", SOAP_NAMESPACE);
		Element body = new Element("Body", SOAP_NAMESPACE);
		root.insertChild(body, 0);
		body.insertChild(bodyContent.copy(), 0);
		Document msg = new Document(root);
		
		try
		{
			return new SOAPMessage(msg);
		}
		catch (Exception e) //should _NEVER_ happen as createte SOAP messages are always "valid"
		{
			return null;			
		}
	}
}
