package za.co.milatia.framework.ooxml.types;

/**
 * Thrown when a schema type or element is not known to the registry
 */
public class TypeNotFoundException extends Exception
{
	/**
	 * The message is handed unchanged to Exception as the detail text.
	 */
	public TypeNotFoundException(String msg)
	{
		super(msg);
	}
}
