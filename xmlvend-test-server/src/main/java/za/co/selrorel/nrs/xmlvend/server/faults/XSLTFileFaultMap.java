package za.co.selrorel.nrs.xmlvend.server.faults;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Node;
import nu.xom.ParsingException;
import nu.xom.ProcessingInstruction;

import org.apache.log4j.Logger;

import za.co.selrorel.nrs.xmlvend.server.ResponseMap;

/**
 * Not thread safe!
 * 
 */
public class XSLTFileFaultMap implements FaultMap { 

    /**
     * Creates the map of SOAPFault responses from the base directory specified.
     */
    public XSLTFileFaultMap(File baseDir) throws IOException {
        this.baseDir = baseDir;
        scan();
    }

    /**
     * Scans the test directory specified in the constructor and creates
     * a exception to fault transformation file mapping based on the 
     * processing instructions in each file.
     */
    public void scan() throws IOException {
        logger.debug("Finding fault responses in directory: " + baseDir);
        // The lock only orders concurrent scans. The class comment says the map as a whole is not
        // thread safe.
        synchronized (map) {
            addFilesInDir(baseDir);
        }
    }


    /**
     * Reads all files in the specified directory and
     * populates the fault map using each file that
     * contains a valid TESI soap-fault-for processing
     * instruction.
     */
    protected void addFilesInDir(File dir) throws IOException {
        logger.debug("Reading files in directory: " + dir);
        // The response-file filter is reused here, so .xml, .xsl and .xslt files are all examined.
        File[] children = dir.listFiles(new ResponseMap.XMLFilter());
        for (File f : children) {
            if (f.isDirectory()) {
                addFilesInDir(f);
            } else {
                addFile(f);
            }
        }
    }

    /**
     * Examines the given XSLT file and populates the internal
     * fault map using it if possible.
     */
    protected void addFile(File xmlFile) throws IOException {
        logger.debug("Examining fault response: " + xmlFile);
        try {
            Document doc = xomBuilder.build(xmlFile);
            // As in ResponseMap, only top-level instructions count, so the soap-fault-for
            // instruction must sit outside the stylesheet root element.
            for (int x = 0; x < doc.getChildCount(); x++) {
                Node n = doc.getChild(x);
                if (n instanceof ProcessingInstruction) {
                    ProcessingInstruction pi = (ProcessingInstruction)n;
                    String target = pi.getTarget();
                    logger.debug("Found PI: " + target);
                    if (target.equals(PROCESSING_INSTRUCTION_TARGET)) {
                        try {
                            logger.debug("Value: " + pi.getValue());
                            logger.debug("Validating exception type");
                            String exceptionTypeN = null;
                            Matcher typeNameMatcher = PI_TYPE_NAME_PATTERN.matcher(pi.getValue());
                            if (typeNameMatcher.find())
                            {
                                exceptionTypeN = typeNameMatcher.group(1);
                            }
                            try {
                                // When no exceptionType attribute matched, exceptionTypeN is null
                                // and Class.forName throws NullPointerException. The outer catch
                                // logs it as an invalid instruction. Classes are loaded through
                                // this class's loader, so the named exception must be visible to
                                // it.
                                Class exceptionClass = Class.forName(exceptionTypeN);
                                // A later file naming the same exception class replaces the
                                // earlier mapping.
                                map.put(exceptionClass, xmlFile);
                                logger.debug("Mapped " + exceptionTypeN + " to fault template: " + xmlFile);
                            } catch (ClassNotFoundException e) {
                                logger.warn("SOAP Fault template '" + xmlFile + "' references unkown exception type '" + exceptionTypeN + "' - ignoring");
                            }
                        } catch (Exception e) {
                            logger.error(xmlFile + " contains invalid processing instruction", e);
                        }
                    }
                }
            }

        } catch (ParsingException e) {
            logger.error("Invalid response file (XML Parsing failed)", e);
        }
    }

    public File getFaultTemplate(Class exceptionClass) {
        Class c = exceptionClass;
        File template = map.get(c);
        // The loop stops at Object, whose superclass is null, and returns null when no ancestor is
        // mapped. A null argument would throw.
        while (template == null && c.getSuperclass() != null) {
            c = c.getSuperclass();
            template = map.get(c);
        }

        return template;
    }


    /**
     * The map of exception types -> response templates
     */
    private Map<Class, File> map = new HashMap<Class, File>();
    private File baseDir;
    private static Logger logger = Logger.getLogger(XSLTFileFaultMap.class);
    private Builder xomBuilder = new Builder();

    /* TESI processing instruction naming the exception type a fault template handles */
    public static final String PROCESSING_INSTRUCTION_TARGET = "soap-fault-for";
    public static final Pattern PI_TYPE_NAME_PATTERN =
        Pattern.compile("exceptionType[\\s]*=[\\s]*['\"]([^'\"]+)['\"]");




}
