package za.co.milatia.framework.ooxml.soap.processing;

/**
 * Locates the WSDL of the SOAP service
 */
public interface WSDLLocator
{
}
