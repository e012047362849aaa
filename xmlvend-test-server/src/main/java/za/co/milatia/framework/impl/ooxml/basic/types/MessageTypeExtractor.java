package za.co.milatia.framework.impl.ooxml.basic.types;

import nu.xom.Element;

import za.co.milatia.framework.ooxml.QualifiedName;
import za.co.milatia.framework.ooxml.types.SchemaType;
import za.co.milatia.framework.ooxml.types.SchemaTypeRegistry;
import za.co.milatia.framework.ooxml.types.TypeNotFoundException;

/**
 * Derives the schema type of a message from the global element its root element instantiates
 */
public class MessageTypeExtractor {

	private SchemaTypeRegistry registry;

	public MessageTypeExtractor(SchemaTypeRegistry registry) {
		this.registry = registry;
	}

	public SchemaType deriveType(Element element) throws TypeNotFoundException {
		// Keyed by the root element's namespace and local name; its prefix plays no part. An
		// element not declared globally throws TypeNotFoundException.
		return registry.getRootElementByName(new QualifiedName(element.getNamespaceURI(), element.getLocalName()));
	}
}
