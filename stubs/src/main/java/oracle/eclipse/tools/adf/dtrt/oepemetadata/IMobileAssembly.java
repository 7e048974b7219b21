// Stand-in for the IDE tooling's assembly metadata API, which cannot be had.
package oracle.eclipse.tools.adf.dtrt.oepemetadata;

import java.util.List;

import org.eclipse.core.resources.IProject;

public interface IMobileAssembly {
	/**
	 * The assembly's other projects.
	 */
	List<IProject> getProjects();

	/**
	 * The paths of the project's user libraries.
	 */
	List<String> getUserLibraries(IProject project);
}
