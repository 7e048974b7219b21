// Stand-in for the IDE tooling's deployment target model, which cannot be had: filled by the host.
package oracle.eclipse.tools.adf.mobile.project.model.adfmf_targets;

public class Target {
	private final SDK sdk;
	private final Platform platform;

	public Target(SDK sdk, Platform platform) {
		this.sdk = sdk;
		this.platform = platform;
	}

	public SDK getSdk() {
		return sdk;
	}

	public Platform getPlatform() {
		return platform;
	}
}
