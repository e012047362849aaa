/*
 * Runs a basic engine over two test schemas with one processor whose methods carry the types Base
 * and Mid. Each message should go to the handler of the nearest annotated type up its super type
 * chain. A type with no match, a handler for a type the schemas lack, and a removed processor each
 * give an exception.
 */
package za.co.milatia.framework.impl.ooxml.basic.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.URL;
import java.util.Arrays;

import nu.xom.Document;
import nu.xom.Element;

import org.junit.Before;
import org.junit.Test;

import za.co.milatia.framework.ooxml.XMLMessage;
import za.co.milatia.framework.ooxml.processing.InvalidXMLProcessorException;
import za.co.milatia.framework.ooxml.processing.UnhandledMessageTypeException;
import za.co.milatia.framework.ooxml.processing.XMLProcessingEngine;
import za.co.milatia.framework.ooxml.processing.XMLProcessor;
import za.co.milatia.framework.ooxml.processing.XMLType;
import za.co.milatia.framework.ooxml.types.SchemaLocator;
import za.co.milatia.framework.ooxml.types.SchemaTypeRegistry;

public class BasicXMLProcessingEngineTest {

	public static class Handlers implements XMLProcessor {
		public XMLMessage process(XMLMessage message) {
			return null;
		}

		public void init(SchemaTypeRegistry registry) {
		}

		@XMLType(name = "Base", nameSpace = "urn:test:base")
		public XMLMessage handleBase(XMLMessage message) {
			return reply("base");
		}

		@XMLType(name = "Mid", nameSpace = "urn:test:base")
		public XMLMessage handleMid(XMLMessage message) {
			// Echoes the type the engine set on the message, so the result shows both which
			// handler ran and which type was found.
			return reply("mid-" + message.getType().getName().getName());
		}

		private XMLMessage reply(String name) {
			return new XMLMessage(new Document(new Element(name)));
		}
	}

	private XMLProcessingEngine engine;
	private Handlers handlers = new Handlers();

	@Before
	public void setUp() throws Exception {
		engine = XMLProcessingEngine.Factory.getInstance(new SchemaLocator() {
			public Iterable<URL> getSchemaURLs() {
				return Arrays.asList(getClass().getResource("/test-base.xsd"), getClass().getResource("/test-derived.xsd"));
			}
		});
		engine.addProcessor(handlers);
	}

	/**
	 * The root element carries the namespace of the derived schema; the d prefix is arbitrary.
	 */
	private XMLMessage message(String name) {
		return new XMLMessage(new Document(new Element("d:" + name, "urn:test:derived")));
	}

	@Test
	public void messageGoesToHandlerOfNearestAnnotatedSuperType() throws Exception {
		// Element leaf has type Leaf, whose super type Mid is annotated before Base is reached, so
		// handleMid runs and answers mid-Leaf.
		assertEquals("mid-Leaf", engine.process(message("leaf")).getMessage().getRootElement().getLocalName());
	}

	@Test(expected = UnhandledMessageTypeException.class)
	public void typeWithNoHandlerUpItsChainIsUnhandled() throws Exception {
		engine.process(message("other"));
	}

	@Test(expected = InvalidXMLProcessorException.class)
	public void processorForTypeMissingFromSchemasIsRefused() throws Exception {
		// The subclass keeps the inherited Base and Mid handlers, so only the added Missing type,
		// which neither schema defines, can cause the refusal.
		engine.addProcessor(new Handlers() {
			@XMLType(name = "Missing", nameSpace = "urn:test:base")
			public XMLMessage handleMissing(XMLMessage message) {
				return message;
			}
		});
	}

	@Test
	public void removedProcessorHandlesNothing() throws Exception {
		// This is the same instance that setUp added.
		engine.removeProcessor(handlers);
		try {
			engine.process(message("leaf"));
			fail("handler still registered");
		} catch (UnhandledMessageTypeException e) {
		}
	}
}
