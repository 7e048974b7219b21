// Stand-in for the IDE tooling's deployment target model, which cannot be had: filled by the host.
package oracle.eclipse.tools.adf.mobile.project.model.adfmf_targets;

import org.osgi.framework.Version;

public class Platform {
	private final Version version;

	public Platform(Version version) {
		this.version = version;
	}

	public Version getVersion() {
		return version;
	}
}
