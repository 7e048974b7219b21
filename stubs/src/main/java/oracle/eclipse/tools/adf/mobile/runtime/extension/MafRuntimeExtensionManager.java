// Stand-in for the IDE tooling's runtime registry, which cannot be had: it answers the runtime the
// host registered.
package oracle.eclipse.tools.adf.mobile.runtime.extension;

import oracle.eclipse.tools.adf.mobile.project.model.adfmf_targets.Target;

public enum MafRuntimeExtensionManager {
	INSTANCE;

	private IMafRuntime runtime;

	public void register(IMafRuntime runtime) {
		this.runtime = runtime;
	}

	/**
	 * The host registers one runtime, which serves every target.
	 */
	public IMafRuntime getRuntime(Target target) {
		return runtime;
	}
}
