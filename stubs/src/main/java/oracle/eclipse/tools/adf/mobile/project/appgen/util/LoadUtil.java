// Stand-in for the IDE tooling's template loader, which cannot be had.
package oracle.eclipse.tools.adf.mobile.project.appgen.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import oracle.eclipse.tools.adf.mobile.project.appgen.metadata.BuildTemplate;

import org.eclipse.core.runtime.IPath;
import org.osgi.framework.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class LoadUtil {
	/**
	 * The build template in the file at that path of the bundle.
	 */
	public static BuildTemplate loadBuildTemplate(Bundle bundle, IPath path) throws IOException {
		URL entry = bundle.getEntry(path.toString());
		if (entry == null) {
			throw new FileNotFoundException("No build template " + path + " in " + bundle.getSymbolicName());
		}
		try (Reader reader = new InputStreamReader(entry.openStream(), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(reader, BuildTemplate.class);
		} catch (JsonParseException e) {
			throw new IOException("Bad build template " + path, e);
		}
	}
}
