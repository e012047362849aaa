package za.co.milatia.framework.ooxml.processing;

/**
 * Thrown when no processor handles the type of a message or any of its super types
 */
public class UnhandledMessageTypeException extends Exception
{
	public UnhandledMessageTypeException(String msg)
	{
		// Thrown by the engine when the super-type walk runs out; the SOAP layer reports it as a
		// soap:Server fault.
		super(msg);
	}
}
