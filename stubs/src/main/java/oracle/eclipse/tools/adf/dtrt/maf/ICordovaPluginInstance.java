// Stand-in for the IDE tooling's API, which cannot be had: a plugin as an app's plugin list uses it.
package oracle.eclipse.tools.adf.dtrt.maf;

public interface ICordovaPluginInstance extends ICordovaPlugin {
	String getId();

	boolean isCore();
}
