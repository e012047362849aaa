/*
 * Checks the registry's type and element lookups on two test schemas, in which the derived
 * schema's types extend types of the base schema.
 */
package za.co.milatia.framework.impl.ooxml.basic.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

import za.co.milatia.framework.ooxml.QualifiedName;
import za.co.milatia.framework.ooxml.types.SchemaType;
import za.co.milatia.framework.ooxml.types.SchemaTypeRegistry;
import za.co.milatia.framework.ooxml.types.TypeNotFoundException;

public class BasicSchemaTypeRegistryTest {

	@Test
	public void superTypeChainCrossesSchemaFilesLoadedInAnyOrder() throws Exception {
		SchemaTypeRegistry registry = SchemaTypeRegistry.Factory.getInstance();
		// The derived schema is added before the base schema it refers to, so the chain below
		// resolves only because super types are looked up when asked for.
		registry.addTypesFromSchema(getClass().getResource("/test-derived.xsd"));
		registry.addTypesFromSchema(getClass().getResource("/test-base.xsd"));

		SchemaType leaf = registry.getRootElementByName(new QualifiedName("urn:test:derived", "leaf"));
		assertEquals(new QualifiedName("urn:test:derived", "Leaf"), leaf.getName());
		SchemaType mid = leaf.getSuperType();
		// assertSame shows that the super type is the registered object itself.
		assertSame(registry.getTypeByName(new QualifiedName("urn:test:base", "Mid")), mid);
		assertEquals(new QualifiedName("urn:test:base", "Base"), mid.getSuperType().getName());
		// Base has no base of its own, so the chain ends in null.
		assertNull(mid.getSuperType().getSuperType());
		// a built-in base is not held, so it gives no super type
		assertNull(registry.getTypeByName(new QualifiedName("urn:test:derived", "Other")).getSuperType());
	}

	@Test
	public void unknownNamesThrowTypeNotFound() throws Exception {
		SchemaTypeRegistry registry = SchemaTypeRegistry.Factory.getInstance();
		registry.addTypesFromSchema(getClass().getResource("/test-derived.xsd"));
		try {
			// Types and elements are kept in separate maps, and leaf is only an element name.
			registry.getTypeByName(new QualifiedName("urn:test:derived", "leaf"));
			fail("an element name is not a type name");
		} catch (TypeNotFoundException e) {
		}
		try {
			// The local name is right but the namespace is wrong.
			registry.getRootElementByName(new QualifiedName("urn:test:base", "leaf"));
			fail("no such element in that namespace");
		} catch (TypeNotFoundException e) {
		}
	}
}
