package za.co.selrorel.nrs.xmlvend.server;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Node;
import nu.xom.ParsingException;
import nu.xom.ProcessingInstruction;

import org.apache.log4j.Logger;

import za.co.milatia.framework.ooxml.QualifiedName;
import za.co.milatia.framework.ooxml.types.SchemaType;
import za.co.milatia.framework.ooxml.types.SchemaTypeRegistry;
import za.co.milatia.framework.ooxml.types.TypeNotFoundException;

/**
 * Keeps a map of XML Documents in a given directory structure
 * that are intended for sending to the client as pre-written responses.
 *
 */
public class ResponseMap {

	
	/**
	 * Creates the map of responses from the base directory specified.
	 */
	public ResponseMap(File baseDirectory, SchemaTypeRegistry typeSystem) throws IOException {
		logger.info("Setting up pre-written response messages");
		registry             = typeSystem;
		this.responseDir     = baseDirectory;
		// The scan runs once here; a response file added to the directory later is only picked up
		// by calling scan() again.
		scan();
		logger.info("Service is ready to respond with " + responseMap.size() + " message(s)");
	}

	/**
	 * Scans the test directory specified in the constructor and creates
	 * a request to response file mapping based on the processing instructions
	 * in each file.
	 */
	public void scan() throws IOException {
		// Locking the map object serialises concurrent rescans only; readers in getResponse take
		// no lock and may see a map that is partly filled.
		synchronized(responseMap) {
			addFilesInDir(responseDir);
		}
	}
	
	/**
	 * Returns the response file for the given request TYPE or null
	 * if a response file could not be found.
	 * <p>
	 * If the specified type is not declared in any of the response files,
	 * the parent types of the specified type will be tested until the type
	 * matches a declared type or, in the case of finding no match, the
	 * root of the inheritance chain has been reached.
	 * </p>
	 */
	public File getResponse(SchemaType type) {
		logger.debug("Locating response for type: " + type);
		File f = responseMap.get(type);
		SchemaType t = type;
		// Walks up the supertype chain, so a response declared for a base type answers every
		// derived request type that has no file of its own. The nearest declared ancestor wins.
		while(f == null && t.getSuperType() != null) {
			t = t.getSuperType();
			logger.debug("No direct response for type, abstracting to: " + t);
			f = responseMap.get(t);
		}
		logger.debug("Response found: " + f);
		return f;
	}
	
	/**
	 * Reads all files in the specified directory and
	 * populates the response map using each file that
	 * contains a valid TESI soap-response-to processing
	 * instruction.
	 */
	protected void addFilesInDir(File dir) throws IOException {
		logger.debug("Reading files in directory: " + dir);
		// listFiles returns null when dir is not a readable directory.
		File[] children = dir.listFiles(new XMLFilter());
		if (children == null) {
			throw new IOException("Unable to read response directory: " + dir);
		}
		// Files are visited in the order the file system lists them. If two files name the same
		// request type, the one put last replaces the earlier one.
		for (File f: children) {
			if (f.isDirectory()) {
				addFilesInDir(f);
			}
			else {
				addFile(f);
			}
		}
	}

	/**
	 * Examines the given XML file and populates the internal
	 * response map using it if possible.
	 */
	protected void addFile(File xmlFile) throws IOException {
		logger.debug("Adding response: " + xmlFile);
		try {
			Document doc = xomBuilder.build(xmlFile);
			// Only top-level children of the document are searched, so the instruction must sit
			// outside the root element, for example before it.
			for (int x = 0; x < doc.getChildCount(); x++) {
				Node n = doc.getChild(x);
				if (n instanceof ProcessingInstruction) {
					ProcessingInstruction pi = (ProcessingInstruction)n;
					String target = pi.getTarget();
					logger.debug("Found PI: "+ target);
					if (target.equals(PROCESSING_INSTRUCTION_TARGET)) {
						// found the right instruction.
						try {
							logger.debug("Value: " + pi.getValue());
							logger.debug("Resolving request type");
							String requestTypeN = null;
							Matcher typeNameMatcher = PI_TYPE_NAME_PATTERN.matcher(pi.getValue());
							// When no requestType attribute is present, requestTypeN stays null
							// and the lookup below is done with a null local name.
							if(typeNameMatcher.find()){
								requestTypeN = typeNameMatcher.group(1);
							}
							String namespaceN = null;
							Matcher typeNamespaceMatcher = PI_NAMESPACE_PATTERN.matcher(pi.getValue());
							if(typeNamespaceMatcher.find()){
								namespaceN = typeNamespaceMatcher.group(1);
							}
							// An instruction written as requestType='X' with no namespace resolves
							// X in the namespace of the root element.
							if (namespaceN == null) {
								// assume its the same namespace as that of the
								// document root element.
								namespaceN = doc.getRootElement().getNamespaceURI();
							}
							
							QualifiedName requestTypeName =	new QualifiedName(namespaceN, requestTypeN);

							logger.debug("Request type: " + requestTypeName);
							
							try {
								SchemaType requestType = registry.getTypeByName(requestTypeName);
								responseMap.put(requestType, xmlFile);
							}
							catch (TypeNotFoundException e) {
								logger.error("Response message (" + xmlFile + ") references unknown type: " + requestTypeName + " (ignoring)");
							}
						}
						catch (Exception e) {
							logger.error(xmlFile + " contains invalid processing instruction", e);
						}
					}
				}
			}
		}
		catch (ParsingException e) {
			logger.error("Invalid response file (XML Parsing failed)", e);
		}
	}


	/**
	 * Accepts directories and files with an .xml, .xsl or .xslt
	 * extension.
	 */
	public static class XMLFilter implements FileFilter {
		public boolean accept(File file) {
			// The extension test ignores case, so both "A.XML" and "a.xml" are accepted.
			return file.isDirectory() || 
				file.getName().toLowerCase().endsWith(".xml") ||
				file.getName().toLowerCase().endsWith(".xsl") ||
				file.getName().toLowerCase().endsWith(".xslt");
		}		
	}

	Logger logger = Logger.getLogger(ResponseMap.class);
	
	/**
	 * The map of request message types -> response files
	 */
	private Map<SchemaType, File> responseMap = new ConcurrentHashMap<SchemaType, File>();
	private Builder xomBuilder = new Builder();
	
	/* TESI processing instruction naming the request type a response file answers */
	public static final String PROCESSING_INSTRUCTION_TARGET = "soap-response-to";
	/**
	 * Matches requestType="Name" or requestType='Name', with optional whitespace around the equals
	 * sign. Group 1 is the value without its quotes.
	 */
	public static final Pattern PI_TYPE_NAME_PATTERN         = Pattern.compile("requestType[\\s]*=[\\s]*['\"]([^'\"]+)['\"]");
	public static final Pattern PI_NAMESPACE_PATTERN         = Pattern.compile("namespace[\\s]*=[\\s]*['\"]([^'\"]+)['\"]");

	private SchemaTypeRegistry registry;
	private File responseDir;
}
