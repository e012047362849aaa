package za.co.milatia.framework.ooxml.types;

import za.co.milatia.framework.ooxml.QualifiedName;

/**
 * A named schema type
 */
public interface SchemaType
{
	/**
	 * The key under which the registry stores and finds this type.
	 */
	public QualifiedName getName();
	/**
	 * Returns the type this type extends or restricts, or null at the top of the hierarchy.
	 */
	public SchemaType getSuperType();
}
