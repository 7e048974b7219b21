/*
 * CordovaPlugin extended with an instance id and a core flag, both with public setters, unlike the
 * inherited protected ones.
 */
package oracle.eclipse.tools.maf.dt.common.cordova;

import oracle.eclipse.tools.adf.dtrt.maf.ICordovaPluginInstance;

public class CordovaPluginInstance extends CordovaPlugin implements ICordovaPluginInstance {
	private String id;
	private boolean core;

	public String getId() {
		return id;
	}

	public boolean isCore() {
		return core;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCore(boolean core) {
		this.core = core;
	}

}
