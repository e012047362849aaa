package za.co.milatia.framework.ooxml.types;

import java.net.URL;

import za.co.milatia.framework.impl.ooxml.basic.types.BasicSchemaTypeRegistry;
import za.co.milatia.framework.ooxml.QualifiedName;

public interface SchemaTypeRegistry
{
	/**
	 * May be called once per schema; later schemas add to, and may refer to, earlier ones.
	 */
	public void addTypesFromSchema(URL schema) throws Exception;
	/**
	 * Throws for an unknown name rather than returning null.
	 */
	public SchemaType getTypeByName(QualifiedName name) throws TypeNotFoundException;
	/**
	 * Returns the type of the global element with the given name.
	 */
	public SchemaType getRootElementByName(QualifiedName name) throws TypeNotFoundException;

	public static class Factory
	{
		/**
		 * Each call builds a new, empty registry.
		 */
		public static SchemaTypeRegistry getInstance()
		{
			// Each engine gets its own registry, so schemas loaded for one are not seen by
			// another.
			return new BasicSchemaTypeRegistry();
		}
	}
}
