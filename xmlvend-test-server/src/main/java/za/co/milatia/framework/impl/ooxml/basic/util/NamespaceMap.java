/*
 * Walks an element and all its descendants depth first and gathers every prefixed namespace
 * declaration into one prefix-to-URI map. It also offers a reverse lookup from a URI to its
 * prefixes.
 */
package za.co.milatia.framework.impl.ooxml.basic.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nu.xom.Element;
import nu.xom.Elements;

/**
 * The prefixed namespaces declared on an element and its descendants
 */
public class NamespaceMap {

	private Map<String, String> namespaces = new HashMap<String, String>();

	public NamespaceMap(Element element) {
		add(element);
	}

	private void add(Element element) {
		for (int i = 0; i < element.getNamespaceDeclarationCount(); i++) {
			String prefix = element.getNamespacePrefix(i);
			// A declaration of the default namespace has an empty prefix and is left out.
			if (prefix.length() > 0) {
				// A prefix declared again deeper down or later overwrites the earlier binding:
				// p=urn:1 on the root and p=urn:2 on a child leaves urn:2.
				namespaces.put(prefix, element.getNamespaceURI(prefix));
			}
		}
		Elements children = element.getChildElements();
		for (int i = 0; i < children.size(); i++) {
			add(children.get(i));
		}
	}

	/**
	 * Returns prefix to namespace URI
	 */
	public Map<String, String> getAllNamespaces() {
		return namespaces;
	}

	public Set<String> getPrefixesForNamespace(String namespace) {
		Set<String> prefixes = new HashSet<String>();
		for (Map.Entry<String, String> entry : namespaces.entrySet()) {
			if (entry.getValue().equals(namespace)) {
				prefixes.add(entry.getKey());
			}
		}
		return prefixes;
	}
}
