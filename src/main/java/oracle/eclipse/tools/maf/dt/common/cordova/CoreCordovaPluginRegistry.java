/*
 * Lazily built registry of core Cordova plugins plus a map from string keys to sets of plugin ids.
 * Subclasses fill both collections in maybeInitialize, which runs at most once, on the first call
 * to getPlugins or getDeviceFeaturePluginIdMap. Callers then see only unmodifiable views.
 */
package oracle.eclipse.tools.maf.dt.common.cordova;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.adf.dtrt.maf.ICoreCordovaPlugin;
import oracle.eclipse.tools.adf.dtrt.maf.ICoreCordovaPluginRegistry;

public abstract class CoreCordovaPluginRegistry implements
		ICoreCordovaPluginRegistry {

	private List<CoreCordovaPlugin> plugins;
	private Map<String, Set<String>> deviceFeaturePluginIdMap;

	@Override
	public final List<? extends ICoreCordovaPlugin> getPlugins() {
		initializeIfNecessary();
		return Collections.unmodifiableList(plugins);
	}

	@Override
	public Map<String, Set<String>> getDeviceFeaturePluginIdMap() {
		initializeIfNecessary();
		return Collections.unmodifiableMap(deviceFeaturePluginIdMap);
	}

	protected abstract void maybeInitialize(List<CoreCordovaPlugin> plugins,
			Map<String, Set<String>> deviceFeaturePluginIdMap);

	private void initializeIfNecessary() {
		// The plugins list doubles as the initialized flag. It is assigned before maybeInitialize
		// runs, so a subclass that adds nothing or stops part way is not retried.
		if (plugins == null) {
			plugins = new ArrayList<>();
			deviceFeaturePluginIdMap = new HashMap<String, Set<String>>(2);
			maybeInitialize(plugins, deviceFeaturePluginIdMap);
		}
	}

	@Override
	public abstract File getMafMetadataFile();

	@Override
	public abstract File getOepeMetadataFile();
}
