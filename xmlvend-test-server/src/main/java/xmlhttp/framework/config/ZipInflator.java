/*
 * Copies each zip entry to a file under the given folder, making folders as entries or file paths
 * need them. It closes every stream it opens, including the caller's zip stream, because closing a
 * ZipInputStream closes the stream it reads.
 */
package xmlhttp.framework.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives
 */
public class ZipInflator
{
	/**
	 * Unpacks every entry of the zip stream into the folder, sub-folders included.
	 */
	public static void inflateZipStream(InputStream zipStream, File dir) throws IOException
	{
		ZipInputStream zip = new ZipInputStream(zipStream);
		try
		{
			byte[] buffer = new byte[4096];
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
			{
				File f = new File(dir, entry.getName());
				if (entry.isDirectory())
				{
					f.mkdirs();
					continue;
				}
				// A file entry may arrive before any entry for its folder, or with none, so the
				// parent path is made first.
				f.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(f);
				try
				{
					// read returns -1 at the end of the current entry, which ends the copy for
					// that file.
					for (int n = zip.read(buffer); n > 0; n = zip.read(buffer))
					{
						out.write(buffer, 0, n);
					}
				}
				finally
				{
					out.close();
				}
			}
		}
		finally
		{
			zip.close();
		}
	}
}
