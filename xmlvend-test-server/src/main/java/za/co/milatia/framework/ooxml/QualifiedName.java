/*
 * Pairs a namespace with a local name. Equality and hashing are based on the text form
 * {namespace}name, so ("urn:a", "B") equals any other ("urn:a", "B") and works as a map key.
 */
package za.co.milatia.framework.ooxml;

/**
 * A name within a namespace, as used for schema types and elements
 */
public class QualifiedName
{
	private String nameSpace;
	private String name;

	public QualifiedName(String nameSpace, String name)
	{
		this.nameSpace = nameSpace;
		this.name = name;
	}

	public String getNameSpace()
	{
		return nameSpace;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof QualifiedName))
		{
			return false;
		}
		QualifiedName other = (QualifiedName) obj;
		return toString().equals(other.toString());
	}

	@Override
	public int hashCode()
	{
		return toString().hashCode();
	}

	@Override
	public String toString()
	{
		return "{" + nameSpace + "}" + name;
	}
}
