/*
 * Declares a SOAP message handler that accepts added and removed XMLProcessor instances, exposes
 * its WSDLLocator and takes a fault factory. The nested Factory supplies the BasicSOAPProcessor
 * implementation.
 */
package za.co.milatia.framework.ooxml.soap.processing;

import za.co.milatia.framework.impl.ooxml.soap.processing.BasicSOAPProcessor;
import za.co.milatia.framework.ooxml.processing.InvalidXMLProcessorException;
import za.co.milatia.framework.ooxml.processing.XMLProcessor;
import za.co.milatia.framework.ooxml.soap.SOAPMessage;
import za.co.milatia.framework.ooxml.types.SchemaLocator;

public interface SOAPProcessor 
{
	public SOAPMessage process(SOAPMessage message);
	public void addProcessor(XMLProcessor processor) throws InvalidXMLProcessorException;
	public void removeProcessor(XMLProcessor processor) throws InvalidXMLProcessorException;
	public WSDLLocator getWSDLLocator();
	public void setFaultFactory(SOAPFaultFactory f);
	
	public static class Factory
	{
		public static SOAPProcessor getInstance(WSDLLocator wsdl, SchemaLocator schemas) throws Exception
		{
			// Each call builds a new BasicSOAPProcessor from the given locators, and any
			// constructor exception passes to the caller.
			return new BasicSOAPProcessor(wsdl, schemas);
		}
	}
}
