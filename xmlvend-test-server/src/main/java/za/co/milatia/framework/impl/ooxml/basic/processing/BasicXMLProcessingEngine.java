/*
 * Routes incoming XML messages to handler methods chosen by the schema type of the message's root
 * element. The constructor loads every schema URL from the locator into a type registry and builds
 * a type extractor over it. addProcessor scans a processor's public methods for ones that take and
 * return XMLMessage and carry an XMLType or XMLInstance annotation. It wraps each one in a
 * reflective proxy and stores it in a map keyed by schema type or by qualified element name.
 * process derives the root element's type, walks up the supertype chain to find a proxy, and
 * invokes the handler method through it.
 */
package za.co.milatia.framework.impl.ooxml.basic.processing;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import za.co.milatia.framework.impl.ooxml.basic.types.MessageTypeExtractor;
import za.co.milatia.framework.ooxml.QualifiedName;
import za.co.milatia.framework.ooxml.XMLMessage;
import za.co.milatia.framework.ooxml.processing.InvalidXMLProcessorException;
import za.co.milatia.framework.ooxml.processing.UnhandledMessageTypeException;
import za.co.milatia.framework.ooxml.processing.XMLInstance;
import za.co.milatia.framework.ooxml.processing.XMLProcessingEngine;
import za.co.milatia.framework.ooxml.processing.XMLProcessor;
import za.co.milatia.framework.ooxml.processing.XMLType;
import za.co.milatia.framework.ooxml.types.SchemaLocator;
import za.co.milatia.framework.ooxml.types.SchemaType;
import za.co.milatia.framework.ooxml.types.SchemaTypeRegistry;

public class BasicXMLProcessingEngine implements XMLProcessingEngine {

	SchemaTypeRegistry typeRegistry;

	public BasicXMLProcessingEngine(SchemaLocator schemaLocator) throws Exception {
		
		logger.debug("Setting up schema catalog");
		
		// init runs only after every schema has been added, so the extractor is created over the
		// complete registry.
		typeRegistry = SchemaTypeRegistry.Factory.getInstance();
		// Load schemas
		
		for (URL u : schemaLocator.getSchemaURLs()) {
			typeRegistry.addTypesFromSchema(u);
		}
		
		init(typeRegistry);
	}

	/**
	 * Creates the extractor that process uses to derive a message's type; process needs this to
	 * have run, and the constructor calls it.
	 */
	public void init(SchemaTypeRegistry typeRegistry) {
		typeBuilder = new MessageTypeExtractor(typeRegistry);
	}
	
	public void addProcessor(XMLProcessor processor)
	throws InvalidXMLProcessorException {
		
		logger.debug("Registering handler: " + processor);
		
		// A null processor is ignored rather than rejected.
		if(processor == null) return;
		
		// getMethods returns only public methods, including inherited ones, so a non-public
		// handler method is never registered.
		for(Method m : processor.getClass().getMethods()) {
			
			logger.debug("Looking at method: " + m.getClass().getName() + "." + m.getName());
			
			try {
				// Check return type
				if(
						XMLMessage.class.equals(m.getReturnType())
				) {
					
					// Only methods with exactly one parameter of type XMLMessage qualify; a
					// parameter of an XMLMessage subtype fails the equals test.
					Class<?>[] paramTypes = m.getParameterTypes();
					
					// Check params
					if(
							paramTypes.length == 1 && 
							XMLMessage.class.equals(paramTypes[0])
					) {
						
						logger.debug("Method has correct signature");
						
						// A method carrying both annotations is registered in both maps.
						for(Annotation a : m.getAnnotations()) {

							logger.debug("Found annotation: " + a.getClass().getName());
							
							// Check for an XMLType annotation
							if(a instanceof XMLType) {
								
								XMLType t = (XMLType)a;
								QualifiedName tq = new QualifiedName(t.nameSpace(), t.name());
								logger.debug("Handler for type: " + t + " : " + processor);
								
								// See if we can find this type in the schema and build a proxy for it if so
								
								try {
									
									// If the type lookup or processor init throws, the failure is
									// wrapped in InvalidXMLProcessorException, which ends
									// registration of the remaining methods; mappings already
									// added for earlier methods stay in place.
									SchemaType type = typeRegistry.getTypeByName(tq);
									
									ProcessorProxy pp = new ProcessorProxy(processor, m);
									
									// init (if haven't already)
									
									if(!initedHandlers.contains(processor)) {
										logger.debug("Initialising processor");
										// init runs at most once per processor, however many
										// annotated methods it has, tracked by equality in
										// initedHandlers; if init throws, the processor is not
										// recorded.
										pp.init(typeRegistry);
										initedHandlers.add(processor);
									}
									
									// A later registration for the same schema type replaces the
									// earlier handler.
									typeHandlers.put(type, pp);
								} catch(Exception e) {
									throw new InvalidXMLProcessorException(processor, e);
								}
								
							}
							
							// Check for an XMLInstance annotation
							if(a instanceof XMLInstance) {
								
								XMLInstance i = (XMLInstance)a;
								QualifiedName iq = new QualifiedName(i.nameSpace(), i.name());
								logger.debug("Handler for instance: " + iq + " : " + processor);
								
								// See if we can find this element in the schema and build a proxy for it if so
								
								try {
									// The root-element lookup is used only as a check; its result
									// is discarded and the proxy is keyed by the qualified name.
									typeRegistry.getRootElementByName(iq);	
									instanceHandlers.put(iq, new ProcessorProxy(processor, m));
								} catch(Exception e) {
									throw new InvalidXMLProcessorException(processor, e);
								}
								
							}
							
						}
						
					}
				}
				
					
			} catch(InvalidXMLProcessorException e) {
				// Rethrown so that a lookup failure stops registration; any other exception from
				// one method is only logged, and scanning moves on to the next method.
				throw e;
			} catch(Exception e) {
				logger.error("Failed to register handler method", e);
			}
			
		}
		
	}
	
	public void removeProcessor(XMLProcessor processor) {
		
		logger.debug("Requested to remove processor: " + processor);
		
		if(processor == null) return;
		
		// ConcurrentHashMap iterators tolerate removal during iteration, so entries are removed
		// inside the loop; a proxy matches by identity or by equals.
		for(Map.Entry<SchemaType, ProcessorProxy> entry : typeHandlers.entrySet()) {
			if(
					entry.getValue().getProcessor() == processor
					||
					entry.getValue().getProcessor().equals(processor)
			) {
				typeHandlers.remove(entry.getKey());
				logger.debug("Removed processor: " + processor);
			}
		}
		
		for(Map.Entry<QualifiedName, ProcessorProxy> entry : instanceHandlers.entrySet()) {
			if(
					entry.getValue().getProcessor() == processor
					||
					entry.getValue().getProcessor().equals(processor)
			) {
				instanceHandlers.remove(entry.getKey());
				logger.debug("Removed processor: " + processor);
			}
		}

		// Reset in case we need to re-init next time
		initedHandlers.remove(processor);
		
	}
	
	public XMLMessage process(XMLMessage input) throws Exception {
		
		logger.debug("Message received");
		
		// The type comes from the document's root element and is stored on the message so the
		// handler can read it.
		SchemaType elementType = typeBuilder.deriveType(input.getMessage().getRootElement());
		
		logger.debug("Message type: " + elementType);
		
		input.setType(elementType);
		
		ProcessorProxy p = getProxyForType(elementType);
		
		logger.debug("Invoking handler");
		
		return p.process(input);
		
	}
	
	/**
	 * Tries the exact type first, then each supertype in turn, nearest first. Example: a message
	 * of type B whose supertype is A, with a handler only for A, misses on B and then matches A.
	 * If the chain ends without a match, the exception names the original type.
	 */
	private ProcessorProxy getProxyForType(SchemaType type) throws UnhandledMessageTypeException {
		
		logger.debug("Locating processor (proxy) for type: " + type);
		
		ProcessorProxy p = typeHandlers.get(type);
		SchemaType t = type;

		// Walk up the type hierarchy until a handler is found or there is no parent
		while(p == null && t.getSuperType() != null) {
			t = t.getSuperType();
			logger.debug("No direct handler for type, abstracting to: " + t);
			p = typeHandlers.get(t);
		}
		
		if(p == null) {
			String msg = "No handler for type: " + type;
			logger.warn(msg);
			throw new UnhandledMessageTypeException(msg);
		}
		
		logger.debug("Handler found: " + p);
		
		return p;
	}
	
	public SchemaTypeRegistry getTypeSystem() {
		return typeRegistry;
	}
	
	/**
	 * Proxies registered per schema type and per root element name; removeProcessor scans both
	 * maps.
	 */
	Map<SchemaType,ProcessorProxy> typeHandlers = new ConcurrentHashMap<SchemaType,ProcessorProxy>();
	Map<QualifiedName,ProcessorProxy> instanceHandlers = new ConcurrentHashMap<QualifiedName,ProcessorProxy>();
	
	MessageTypeExtractor typeBuilder;
	
	private static Logger logger = Logger
			.getLogger(BasicXMLProcessingEngine.class);
	
	private Set<XMLProcessor> initedHandlers = new HashSet<XMLProcessor>();

	/**
	 * Binds one processor instance to one handler method so the engine can call it through the
	 * XMLProcessor interface; getProcessor lets removeProcessor find every proxy that belongs to a
	 * processor.
	 */
	private class ProcessorProxy implements XMLProcessor {

		private XMLProcessor processor;
		private Method method;
		
		public ProcessorProxy(XMLProcessor processor, Method method) {
			this.processor = processor;
			this.method = method;
		}
		
		public void init(SchemaTypeRegistry typeRegistry) throws Exception {
			processor.init(typeRegistry);
		}
		
		public XMLMessage process(XMLMessage input) throws Exception {
			// Invoke method
			try {
				return (XMLMessage)method.invoke(processor, input);
			} catch (InvocationTargetException e) {
				// Unwraps the reflection wrapper so callers see the handler's own exception; if
				// the cause is an Error rather than an Exception, the wrapper itself is thrown.
				if (e.getCause() instanceof Exception) {
					throw (Exception) e.getCause();
				}
				throw e;
			}
		}
		
		protected XMLProcessor getProcessor() {
			return processor;
		}
		
	}

}
