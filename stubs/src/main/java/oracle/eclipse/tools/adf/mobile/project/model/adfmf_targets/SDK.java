// Stand-in for the IDE tooling's deployment target model, which cannot be had: filled by the host.
package oracle.eclipse.tools.adf.mobile.project.model.adfmf_targets;

import java.net.URI;

public class SDK {
	private final URI location;
	private final SDKConfiguration configuration;

	public SDK(URI location, SDKConfiguration configuration) {
		this.location = location;
		this.configuration = configuration;
	}

	public URI getLocation() {
		return location;
	}

	public SDKConfiguration getConfiguration() {
		return configuration;
	}
}
