/*
 * Parses each schema with XOM and fills two maps keyed by qualified name. One holds named complex
 * and simple types, each with the qualified name of the first base it extends or restricts. The
 * other maps global elements to their declared type name. Lookups go from element name to type
 * name to type object. A super type is looked up only when asked for, so the load order across
 * files does not matter, and bases outside the map, such as built-in XSD types, give a null super
 * type.
 */
package za.co.milatia.framework.impl.ooxml.basic.types;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nu.xom.Builder;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.Nodes;
import nu.xom.XPathContext;

import org.apache.log4j.Logger;

import za.co.milatia.framework.ooxml.QualifiedName;
import za.co.milatia.framework.ooxml.types.SchemaType;
import za.co.milatia.framework.ooxml.types.SchemaTypeRegistry;
import za.co.milatia.framework.ooxml.types.TypeNotFoundException;

/**
 * Reads the named types and global elements of XML Schema files.
 * Super types are resolved when asked for, so a type may extend a type of
 * a schema loaded later.
 */
public class BasicSchemaTypeRegistry implements SchemaTypeRegistry {

	public void addTypesFromSchema(URL schema) throws Exception {
		logger.debug("Reading types from schema: " + schema);
		Element root;
		InputStream in = schema.openStream();
		try {
			root = new Builder().build(in, schema.toString()).getRootElement();
		} finally {
			in.close();
		}
		// Schemas without a target namespace put their names in the empty namespace.
		String targetNamespace = root.getAttributeValue("targetNamespace");
		if (targetNamespace == null) {
			targetNamespace = "";
		}
		Elements children = root.getChildElements();
		for (int i = 0; i < children.size(); i++) {
			Element child = children.get(i);
			String name = child.getAttributeValue("name");
			// Only named top-level XSD declarations count; imports, annotations and foreign
			// elements are skipped.
			if (name == null || !XSD_NAMESPACE.equals(child.getNamespaceURI())) {
				continue;
			}
			QualifiedName qName = new QualifiedName(targetNamespace, name);
			String kind = child.getLocalName();
			if (kind.equals("complexType") || kind.equals("simpleType")) {
				Nodes bases = child.query(".//xs:extension/@base | .//xs:restriction/@base", xpc);
				QualifiedName base = bases.size() > 0 ? resolve((Element) bases.get(0).getParent(), bases.get(0).getValue()) : null;
				// putIfAbsent keeps the first definition of a repeated type name, while
				// elements.put below keeps the last one.
				types.putIfAbsent(qName, new BasicSchemaType(qName, base));
				logger.debug("Type " + qName + " based on " + base);
			} else if (kind.equals("element") && child.getAttribute("type") != null) {
				elements.put(qName, resolve(child, child.getAttributeValue("type")));
				logger.debug("Element " + qName);
			}
		}
	}

	public SchemaType getTypeByName(QualifiedName name) throws TypeNotFoundException {
		SchemaType type = types.get(name);
		if (type == null) {
			throw new TypeNotFoundException("Unknown schema type: " + name);
		}
		return type;
	}

	public SchemaType getRootElementByName(QualifiedName name) throws TypeNotFoundException {
		QualifiedName typeName = elements.get(name);
		if (typeName == null) {
			throw new TypeNotFoundException("Unknown global element: " + name);
		}
		return getTypeByName(typeName);
	}

	/**
	 * Resolves a prefixed (or unprefixed) QName value through the namespaces in scope at the element.
	 */
	private QualifiedName resolve(Element scope, String qName) {
		// With no colon, indexOf gives -1, so the prefix is empty and substring(0) keeps the whole
		// name.
		int colon = qName.indexOf(':');
		String prefix = colon < 0 ? "" : qName.substring(0, colon);
		String uri = scope.getNamespaceURI(prefix);
		return new QualifiedName(uri == null ? "" : uri, qName.substring(colon + 1));
	}

	private class BasicSchemaType implements SchemaType {

		private QualifiedName name;
		private QualifiedName base;

		BasicSchemaType(QualifiedName name, QualifiedName base) {
			this.name = name;
			this.base = base;
		}

		public QualifiedName getName() {
			return name;
		}

		public SchemaType getSuperType() {
			return base == null ? null : types.get(base);
		}

		public String toString() {
			return name.toString();
		}
	}

	private Map<QualifiedName, BasicSchemaType> types = new ConcurrentHashMap<QualifiedName, BasicSchemaType>();
	private Map<QualifiedName, QualifiedName> elements = new ConcurrentHashMap<QualifiedName, QualifiedName>();

	private static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";
	private static XPathContext xpc = new XPathContext("xs", XSD_NAMESPACE);
	private static Logger logger = Logger.getLogger(BasicSchemaTypeRegistry.class);
}
