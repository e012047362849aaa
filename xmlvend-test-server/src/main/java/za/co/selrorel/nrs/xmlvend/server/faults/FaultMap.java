package za.co.selrorel.nrs.xmlvend.server.faults;

import java.io.File;
import java.io.IOException;

/**
 * Keeps a map of XSL files in a given directory structure
 * that are intended for sending to the client when an error occurs
 *
 */
public interface FaultMap {	

    /**
     * Scans the test directory specified and creates
     * a exceptionType to fault transformation file mapping based on the 
     * processing instructions in each file.
     */
    public void scan() throws IOException;
	
    /**
     * Returns the fault transformation file for the given exception TYPE or
     * null if a fault transformation file could not be found.
     * <p>
     * If the specified type is not declared in any of the fault files,
     * the parent types of the specified type will be tested until the type
     * matches a declared type or, in the case of finding no match, the root 
     * of the inheritance chain has been reached.
     * </p>
     */
    public File getFaultTemplate(Class exceptionClass);
	
}
