// Stand-in for the IDE tooling's API, which cannot be had: the properties a runtime declares.
package oracle.eclipse.tools.adf.mobile.runtime;

import java.util.Properties;

public class MafRuntimePomMetadata {
	private final Properties properties;

	public MafRuntimePomMetadata(Properties properties) {
		this.properties = properties;
	}

	/**
	 * exportBuildTemplateMd: the bundle path of the runtime's export build template.
	 */
	public String getProperty(String name) {
		return properties.getProperty(name);
	}
}
