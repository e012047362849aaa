/*
 * Turns a Throwable, given a related SOAP message, into a SOAP fault message.
 */
package za.co.milatia.framework.ooxml.soap.processing;

import za.co.milatia.framework.ooxml.soap.SOAPMessage;

public interface SOAPFaultFactory 
{
	public SOAPMessage createFaultMessage(Throwable t, SOAPMessage wsdlMessage);
}
