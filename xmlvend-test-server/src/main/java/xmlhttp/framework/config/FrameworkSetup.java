package xmlhttp.framework.config;

import java.io.File;
import java.io.IOException;

/**
 * Locates the folders the framework keeps under the user's home directory
 */
public class FrameworkSetup
{
	/**
	 * Returns the named folder under the user's home, creating it when missing.
	 */
	public static File getUserDirectory(String name) throws IOException
	{
		File dir = new File(System.getProperty("user.home"), name);
		// The directory check comes first because mkdirs returns false for an existing folder. A
		// plain file of that name still ends in the exception.
		if (!dir.isDirectory() && !dir.mkdirs())
		{
			throw new IOException("Unable to create directory: " + dir);
		}
		return dir;
	}
}
