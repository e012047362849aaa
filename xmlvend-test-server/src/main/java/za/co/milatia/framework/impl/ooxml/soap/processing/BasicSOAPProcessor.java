/*
 * Bridges SOAP requests to the XML processing engine and turns its results or failures into SOAP
 * messages. The constructor obtains an engine for the given schemas and installs a default fault
 * factory, keeping a second reference to it as a fallback. process hands the request to the
 * engine. It passes a SOAP response through, wraps a plain XML response in a SOAP message, and
 * turns any exception into a fault through the current factory. Processor registration and removal
 * are passed straight to the engine.
 */
package za.co.milatia.framework.impl.ooxml.soap.processing;

import nu.xom.Element;

import org.apache.log4j.Logger;

import za.co.milatia.framework.ooxml.XMLMessage;
import za.co.milatia.framework.ooxml.processing.InvalidXMLProcessorException;
import za.co.milatia.framework.ooxml.processing.XMLProcessingEngine;
import za.co.milatia.framework.ooxml.processing.XMLProcessor;
import za.co.milatia.framework.ooxml.soap.SOAPMessage;
import za.co.milatia.framework.ooxml.soap.SOAPMessageFactory;
import za.co.milatia.framework.ooxml.soap.processing.SOAPFaultFactory;
import za.co.milatia.framework.ooxml.soap.processing.SOAPProcessor;
import za.co.milatia.framework.ooxml.soap.processing.WSDLLocator;
import za.co.milatia.framework.ooxml.types.SchemaLocator;
import za.co.milatia.framework.ooxml.types.TypeNotFoundException;

public class BasicSOAPProcessor implements SOAPProcessor {

	private XMLProcessingEngine xmlProcessor;
	private WSDLLocator wsdlLocator;

	public BasicSOAPProcessor(WSDLLocator wsdl, SchemaLocator schemas) throws Exception {
		logger.info("SOAP Processor Initialising (creating OOXML processor)");
		
		xmlProcessor = XMLProcessingEngine.Factory.getInstance(schemas);
		this.wsdlLocator = wsdl;
		
		faultFactory = new DefaultSOAPFaultFactory();
		// Kept separately so a fault can still be built when a factory installed through
		// setFaultFactory fails.
		defaultFaultFactory = faultFactory;
		
		logger.info("SOAP Processor ready");
	}

	public SOAPMessage process(SOAPMessage request) {
		logger.debug("SOAP Message received");
		try {
			XMLMessage response = xmlProcessor.process(request);
			
			// Protect against handlers that return null
			if(response == null) {
				// A null handler result gives a null SOAP response, not a fault.
				return null;
			}
			
			if(response instanceof SOAPMessage) {
				// Type handler has created a SOAP Message for us
				logger.debug("Handler responded with SOAP message");
				return (SOAPMessage)response;
			}
			
			// Build SOAP message
			logger.debug("Handler responded with plain message, wrapping in SOAP");
			return SOAPMessageFactory.getInstance().createMessage(response);
		} catch(Exception e) {
			logger.error("Message invocation failed", e);
			// Exceptions from type derivation, handler lookup or the handler itself are turned
			// into a fault response here instead of propagating.
			return createFaultMessage(e, request);
		}
	}
	
	/**
	 * The current factory is tried first; a null result is turned into an exception, so both a
	 * failure and a null fall back to the default factory captured at construction, whose result
	 * is returned unchecked.
	 */
	private SOAPMessage createFaultMessage(Throwable exception, SOAPMessage request) {
		try {
			SOAPMessage fault = faultFactory.createFaultMessage(exception, request);
			if(fault==null) {
				throw new NullPointerException("Fault factory produced invalid (null) fault");
			} else {
				return fault;
			}
		} catch(Exception e) {
			logger.error("Fault factory failed, using default", e);
			return defaultFaultFactory.createFaultMessage(exception, request);
		}
	}
	
	public void setFaultFactory(SOAPFaultFactory factory) {
		// Passing null installs a fresh default factory instead of leaving the reference null.
		if(factory != null) {
			faultFactory = factory;
			logger.debug("Using SOAP Fault factory: " + factory);
		} else {
			faultFactory = new DefaultSOAPFaultFactory();
			logger.debug("Using default SOAP Fault factory");			
		}
	}

	public void addProcessor(XMLProcessor processor)
			throws InvalidXMLProcessorException {
		xmlProcessor.addProcessor(processor);
	}

	public void removeProcessor(XMLProcessor processor)
			throws InvalidXMLProcessorException {
		xmlProcessor.removeProcessor(processor);
	}

	public WSDLLocator getWSDLLocator() {
		return wsdlLocator;
	}
	
	private static Logger logger = Logger.getLogger(BasicSOAPProcessor.class);
	public static final String ACTOR_NAME = "urn:ooxml:soap-engine";	
	private SOAPFaultFactory faultFactory;
	private SOAPFaultFactory defaultFaultFactory; 
	
	public static class DefaultSOAPFaultFactory implements SOAPFaultFactory {
		public SOAPMessage createFaultMessage(Throwable e, SOAPMessage request) {
			logger.debug("Creating SOAP Fault for exception: " + e.getClass().getName());
			
			String fCode = null;
			String fString = null;
			
			// Only an unknown message type is reported as a client fault; every other exception is
			// reported as a server fault.
			if(e instanceof TypeNotFoundException) {
				fCode = "soap:Client";
				fString = "Server does not understand the XML type of client message: " + e.getMessage(); 
			} else {
				fCode = "soap:Server";
				// Example: an IllegalStateException with no message and no cause gives the fault
				// string "No Details (java.lang.IllegalStateException)".
				fString = (e.getMessage()!=null)?e.getMessage():"No Details (" + e.getClass().getName() + ")";
				if(e.getCause() != null) {
					fString += " caused by: " + e.getCause().toString();
				}				
			}
			
			Element fault = new Element("Fault", SOAPMessageFactory.SOAP_NAMESPACE);
			
			// The child elements use the empty namespace, so they are written unqualified inside
			// the namespaced Fault element.
			Element faultcode = new Element("faultcode", "");
			faultcode.appendChild(fCode);
			fault.appendChild(faultcode);
			
			Element faultstring = new Element("faultstring", "");
			faultstring.appendChild(fString);
			fault.appendChild(faultstring);			
			
			return SOAPMessageFactory.getInstance().createMessage(fault);
		}
	}
	
}
