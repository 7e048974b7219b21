// Stand-in for the IDE tooling's API, which cannot be had: a runtime's core Cordova plugins.
package oracle.eclipse.tools.adf.dtrt.maf;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ICoreCordovaPluginRegistry {
	List<? extends ICoreCordovaPlugin> getPlugins();

	/**
	 * Device data-control method name -> synthetic ids of the plugins that serve it.
	 */
	Map<String, Set<String>> getDeviceFeaturePluginIdMap();

	File getMafMetadataFile();

	File getOepeMetadataFile();
}
