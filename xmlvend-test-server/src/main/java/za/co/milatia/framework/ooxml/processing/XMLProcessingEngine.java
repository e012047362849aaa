/*
 * Declares the engine that processes XML messages through registered processors. Its factory
 * builds the basic implementation from the schemas that a locator finds.
 */
package za.co.milatia.framework.ooxml.processing;

import za.co.milatia.framework.impl.ooxml.basic.processing.BasicXMLProcessingEngine;
import za.co.milatia.framework.ooxml.XMLMessage;
import za.co.milatia.framework.ooxml.types.SchemaLocator;

public interface XMLProcessingEngine
{
	public XMLMessage process(XMLMessage message) throws Exception;
	public void addProcessor(XMLProcessor processor) throws InvalidXMLProcessorException;
	public void removeProcessor(XMLProcessor processor) throws InvalidXMLProcessorException;

	public static class Factory
	{
		/**
		 * Each call builds a new BasicXMLProcessingEngine over the located schemas.
		 */
		public static XMLProcessingEngine getInstance(SchemaLocator schemas) throws Exception
		{
			return new BasicXMLProcessingEngine(schemas);
		}
	}
}
