/*
 * Wraps a SOAP envelope document: the parent class keeps the whole envelope, and a detached copy
 * of the first element inside soap:Body is kept here. getMessage is overridden to return only that
 * payload, getSOAPEnvelope returns the full envelope, and the fault checks read the payload root.
 */
package za.co.milatia.framework.ooxml.soap;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Nodes;
import nu.xom.XPathContext;

import za.co.milatia.framework.ooxml.XMLMessage;

public class SOAPMessage extends XMLMessage
{
	private Document soapBody;
	
	public SOAPMessage(Document xmlDocument) throws Exception
	{
		super(xmlDocument);
		// Only the first child element of Body is kept, so an envelope whose Body is empty or
		// missing leaves soapBody null.
		Nodes bodyNodes = xmlDocument.query("/soap:Envelope/soap:Body/*", xpContext);
		Element body = bodyNodes.size() > 0 ? (Element) bodyNodes.get(0) : null;
		if (body != null)
		{
			// The element is copied because XOM will not make an element that still has a parent
			// the root of a new Document.
			this.soapBody = new Document((Element) body.copy());
		}
	}
	
	public Document getMessage()
	{
		return soapBody;
	} 
	
	public Document getSOAPEnvelope()
	{
		return super.getMessage();
	}
	
	public boolean isFault()
	{
		if (soapBody != null && soapBody.getRootElement() != null)
		{
			Element root = soapBody.getRootElement();
			
			//is it a fault element
			return (root.getLocalName().equals("Fault") &&
					(root.getNamespaceURI().equals("") ||
					 root.getNamespaceURI().equals(SOAPMessageFactory.SOAP_NAMESPACE))
					);		
		}
		else
		{
			return false;
		}
	}
	
	public Element getFaultDetail()
	{
		if (!isFault())
		{
			return null;
		}
		
		Nodes n = soapBody.getRootElement().query("detail/*", xpContext);
		if (n.size() > 0)
		{
			return (Element) n.get(0);
		}
		else
		{
			return null;
		}
	}
	
	private static XPathContext xpContext;
	
	static
	{
		xpContext = new XPathContext("soap", SOAPMessageFactory.SOAP_NAMESPACE);
	}
}
