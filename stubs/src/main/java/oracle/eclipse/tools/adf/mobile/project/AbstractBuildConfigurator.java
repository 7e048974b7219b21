// Stand-in for the IDE tooling's build configurator base, which cannot be had.
package oracle.eclipse.tools.adf.mobile.project;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.adf.mobile.project.appgen.AbstractGenerationConfiguration;

import org.eclipse.core.resources.IProject;

public abstract class AbstractBuildConfigurator {
	private final IProject project;
	private List<AbstractGenerationConfiguration> configurations = new ArrayList<>();

	protected AbstractBuildConfigurator(IProject project) {
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}

	public List<AbstractGenerationConfiguration> getConfigurations() {
		return configurations;
	}

	public void setConfigurations(List<AbstractGenerationConfiguration> configurations) {
		this.configurations = configurations;
	}
}
