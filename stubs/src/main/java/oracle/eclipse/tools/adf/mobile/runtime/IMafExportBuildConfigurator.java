// Stand-in for the IDE tooling's API, which cannot be had: generates a project's export build.
package oracle.eclipse.tools.adf.mobile.runtime;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

public interface IMafExportBuildConfigurator {
	void createTarget(IProject project, IFolder targetFolder);
}
