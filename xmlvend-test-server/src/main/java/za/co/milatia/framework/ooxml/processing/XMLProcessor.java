/*
 * Declares a processing step that maps one XMLMessage to a result, with an init method taking a
 * SchemaTypeRegistry.
 */
package za.co.milatia.framework.ooxml.processing;

import za.co.milatia.framework.ooxml.XMLMessage;
import za.co.milatia.framework.ooxml.types.SchemaTypeRegistry;

public interface XMLProcessor
{
	XMLMessage process(XMLMessage message) throws Exception;
	void init(SchemaTypeRegistry registry) throws Exception;
}
