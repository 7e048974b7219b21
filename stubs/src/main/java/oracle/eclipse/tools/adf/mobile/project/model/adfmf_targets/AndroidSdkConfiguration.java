// Stand-in for the IDE tooling's deployment target model, which cannot be had: filled by the host.
package oracle.eclipse.tools.adf.mobile.project.model.adfmf_targets;

import java.net.URI;

public class AndroidSdkConfiguration extends SDKConfiguration {
	private final URI keyStoreLocation;

	/**
	 * keyStoreLocation: null for the default debug keystore.
	 */
	public AndroidSdkConfiguration(URI keyStoreLocation) {
		this.keyStoreLocation = keyStoreLocation;
	}

	public URI getKeyStoreLocation() {
		return keyStoreLocation;
	}
}
