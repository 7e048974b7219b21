// Stand-in for the IDE tooling's file helpers, which cannot be had.
package oracle.eclipse.tools.adf.mobile.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

public class FileUtil {
	private static final IPath TEMPLATES = new Path("templates");

	/**
	 * The absolute path with '/' as separator.
	 */
	public static String getPortableAbsPath(File file) {
		return file.getAbsolutePath().replace('\\', '/');
	}

	public static String doubleQuote(String text) {
		return '"' + text + '"';
	}

	/**
	 * The local folder of the bundle's template folder at that path, extracted when the bundle is
	 * a jar.
	 */
	public static File getTemplateDirectory(Bundle bundle, IPath path) throws IOException {
		URL entry = bundle.getEntry(TEMPLATES.append(path).addTrailingSeparator().toString());
		if (entry == null) {
			throw new FileNotFoundException("No template folder " + path + " in " + bundle.getSymbolicName());
		}
		return new File(FileLocator.toFileURL(entry).getPath());
	}
}
