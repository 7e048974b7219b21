// Stand-in for the IDE tooling's assembly metadata reader, which cannot be had. The metadata is
// the properties file assembly.properties at the assembly project's root:
//   runtimeVersion=2.1.0
//   projects=ViewController,ApplicationController
//   userLibraries.ViewController=/libs/a.jar,/libs/b.jar
package oracle.eclipse.tools.adf.dtrt.oepemetadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

public class OEPEMetadataUtil {
	public static final String METADATA_FILE = "assembly.properties";

	/**
	 * The assembly metadata of the project; null when it has none.
	 */
	public static IMetadata loadMetadata(IProject project) {
		Properties properties = load(project);
		return properties == null ? null : () -> new MobileAssembly(properties);
	}

	/**
	 * The runtime version the assembly was written for; null when it has no metadata.
	 */
	public static String getMobileRuntimeVersion(IProject project) {
		Properties properties = load(project);
		return properties == null ? null : properties.getProperty("runtimeVersion");
	}

	private static Properties load(IProject project) {
		IPath location = project.getLocation();
		File file = location == null ? null : location.append(METADATA_FILE).toFile();
		if (file == null || !file.isFile()) {
			return null;
		}
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
			return properties;
		} catch (IOException e) {
			return null;
		}
	}

	private static List<String> list(String commaSeparated) {
		List<String> items = new ArrayList<>();
		for (String item : commaSeparated.split(",")) {
			if (!item.isBlank()) {
				items.add(item.trim());
			}
		}
		return items;
	}

	private static class MobileAssembly implements IMobileAssembly {
		private final Properties properties;

		MobileAssembly(Properties properties) {
			this.properties = properties;
		}

		@Override
		public List<IProject> getProjects() {
			List<IProject> projects = new ArrayList<>();
			for (String name : list(properties.getProperty("projects", ""))) {
				projects.add(ResourcesPlugin.getWorkspace().getRoot().getProject(name));
			}
			return projects;
		}

		@Override
		public List<String> getUserLibraries(IProject project) {
			return list(properties.getProperty("userLibraries." + project.getName(), ""));
		}
	}
}
