// Stand-in for the IDE tooling's assembly helpers, which cannot be had.
package oracle.eclipse.tools.adf.mobile.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.adf.dtrt.oepemetadata.IMobileAssembly;

import org.eclipse.core.resources.IProject;

public class MafUtil {
	/**
	 * Each project of the assembly that has user libraries -> their paths, in the assembly's order.
	 */
	public static Map<String, List<String>> getAllProjectsUserLibs(IMobileAssembly mobileAssembly) {
		Map<String, List<String>> userLibs = new LinkedHashMap<>();
		for (IProject project : mobileAssembly.getProjects()) {
			List<String> libraries = mobileAssembly.getUserLibraries(project);
			if (!libraries.isEmpty()) {
				userLibs.put(project.getName(), libraries);
			}
		}
		return userLibs;
	}

	/**
	 * All the user library paths, in order.
	 */
	public static List<String> getUserLibProperties(Map<String, List<String>> allProjectsUserLibs) {
		List<String> paths = new ArrayList<>();
		for (List<String> libraries : allProjectsUserLibs.values()) {
			paths.addAll(libraries);
		}
		return paths;
	}
}
