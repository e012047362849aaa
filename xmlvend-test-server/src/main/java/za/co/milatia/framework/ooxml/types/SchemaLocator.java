package za.co.milatia.framework.ooxml.types;

import java.net.URL;

/**
 * Locates the XML Schema files that define the message types
 */
public interface SchemaLocator
{
	/**
	 * Read once, in order, when an engine is built.
	 */
	public Iterable<URL> getSchemaURLs();
}
