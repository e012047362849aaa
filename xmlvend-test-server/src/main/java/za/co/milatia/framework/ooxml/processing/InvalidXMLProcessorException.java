package za.co.milatia.framework.ooxml.processing;

/**
 * Thrown when a processor cannot be registered
 */
public class InvalidXMLProcessorException extends Exception
{
	public InvalidXMLProcessorException(XMLProcessor processor, Exception cause)
	{
		// The message names the processor through its toString; the cause is kept.
		super("Invalid XML processor: " + processor, cause);
	}
}
