package za.co.milatia.framework.ooxml;

import java.io.Serializable;

import nu.xom.Document;

import za.co.milatia.framework.ooxml.types.SchemaType;

/**
 * An XML document together with the schema type derived for its root element
 */
public class XMLMessage implements Serializable
{
	private Document message;
	/**
	 * Null until the engine derives it in process.
	 */
	private SchemaType type;

	public XMLMessage(Document message)
	{
		this.message = message;
	}

	public Document getMessage()
	{
		return message;
	}

	public SchemaType getType()
	{
		return type;
	}

	public void setType(SchemaType type)
	{
		this.type = type;
	}
}
