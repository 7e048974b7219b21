// Stand-in for the IDE tooling's project map, which cannot be had.
package oracle.eclipse.tools.adf.mobile.util;

import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

/**
 * Project name -> project location; a name not put here resolves to the location of the open
 * workspace project of that name.
 */
public class WorkspaceResolvingProjectMap extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;

	@Override
	public String get(Object key) {
		String location = super.get(key);
		if (location == null && key instanceof String name && Path.ROOT.isValidSegment(name)) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
			if (project.isOpen()) {
				location = project.getLocation().toOSString();
			}
		}
		return location;
	}
}
