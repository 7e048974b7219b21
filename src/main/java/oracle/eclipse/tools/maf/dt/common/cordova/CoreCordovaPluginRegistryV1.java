/*
 * Builds the core Cordova plugin list by driving a registry class loaded by reflection from the
 * runtime's bundle. maybeInitialize checks that both JSON metadata files exist and calls the
 * bean's initialize(File, File). It then iterates the bean and copies each element's properties
 * into a CoreCordovaPlugin. Each plugin's synthetic id is also indexed under every named entry in
 * its deviceDCMethods. Both file paths are derived from the runtime's zip root, and problems are
 * logged, leaving the collections partly or wholly empty instead of throwing.
 */
package oracle.eclipse.tools.maf.dt.common.cordova;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.adf.mobile.runtime.extension.IMafRuntime;
import oracle.eclipse.tools.maf.dt.common.Activator;

import org.osgi.framework.Bundle;

public class CoreCordovaPluginRegistryV1 extends CoreCordovaPluginRegistry {

	/**
	 * Bean property names read from each registry element through BeanUtil.
	 */
	private static final String PROP_NAME_PLUGIN_ID = "pluginId";
	private static final String PROP_NAME_SYNTHETIC_ID = "syntheticId";
	private static final String PROP_NAME_ENABLED_BY_DEFAULT = "enabledByDefault";
	private static final String PROP_NAME_DESCRIPTION = "description";
	private static final String PROP_NAME_VERSION = "version";
	private static final String PROP_NAME_NAME = "name";
	private static final String PROP_NAME_DEVICE_DC_METHODS = "deviceDCMethods";

	private IMafRuntime mafRuntime;

	public CoreCordovaPluginRegistryV1(IMafRuntime mafRuntime) {
		this.mafRuntime = mafRuntime;
		this.mafRuntime.getRtBundleId();
	}

	@Override
	protected void maybeInitialize(List<CoreCordovaPlugin> plugins,
			Map<String, Set<String>> deviceFeaturePluginIdMap) {
		// The bean is created before the file checks, so the runtime bundle is consulted even when
		// a metadata file is missing.
		Object registryBean = getRegistryBean();
		File oepeMetadataFile = getOepeMetadataFile();
		File mafMetadataFile = getMafMetadataFile();
		// The file from getOepeMetadataFile is checked first, so when both files are missing only
		// that one is logged.
		if (oepeMetadataFile == null || !oepeMetadataFile.exists()) {
			Activator.log(new Exception("Couldn't find oepe core plugin md: "
					+ (oepeMetadataFile != null ? oepeMetadataFile.getAbsolutePath() : null)));
		} else if (mafMetadataFile == null || !mafMetadataFile.exists()) {
			Activator.log(new Exception("Couldn't find rt core plugin md: "
					+ (mafMetadataFile != null ? mafMetadataFile.getAbsolutePath() : null)));
		} else if (registryBean != null) {
			try {
				initialize(registryBean, oepeMetadataFile, mafMetadataFile);

				// Descriptors come from the registry bean, or from the class its getPluginClass
				// reports. They are then applied to every element the iterator yields.
				Map<String, PropertyDescriptor> propertyDescriptors = BeanUtil
						.getPropertyDescriptors(registryBean);
				if (propertyDescriptors != null) {
					initPlugins(registryBean, propertyDescriptors, plugins,
							deviceFeaturePluginIdMap);
				}
			} catch (IntrospectionException | NoSuchMethodException | SecurityException
					| IllegalAccessException | IllegalArgumentException
					| InvocationTargetException e) {
				Activator.log(e);
			} finally {
				// Runs whether or not initialization succeeded, removing the registry class's
				// cached BeanInfo from the Introspector.
				Introspector.flushFromCaches(registryBean.getClass());
			}
		}
	}

	/**
	 * Appends one CoreCordovaPlugin per element, in iterator order, and skips deviceDCMethods
	 * entries that are null or blank. For example, a plugin with synthetic id X and methods ["a",
	 * " ", "b"] adds X to the sets under "a" and "b" only.
	 */
	private void initPlugins(Object registryBean,
			Map<String, PropertyDescriptor> propertyDescriptors, List<CoreCordovaPlugin> plugins,
			Map<String, Set<String>> deviceFeaturePluginIdMap) {
		Iterator<?> iter = iterator(registryBean);
		while (iter.hasNext()) {
			Object next = iter.next();
			CoreCordovaPlugin plugin = new CoreCordovaPlugin(
					BeanUtil.<String> getProperty(next, propertyDescriptors, PROP_NAME_SYNTHETIC_ID),
					BeanUtil.<String> getProperty(next, propertyDescriptors, PROP_NAME_PLUGIN_ID),
					BeanUtil.<String> getProperty(next, propertyDescriptors, PROP_NAME_NAME),
					BeanUtil.<String> getProperty(next, propertyDescriptors, PROP_NAME_DESCRIPTION),
					BeanUtil.<String> getProperty(next, propertyDescriptors, PROP_NAME_VERSION),
					BeanUtil.<Boolean> getProperty(next, propertyDescriptors, PROP_NAME_ENABLED_BY_DEFAULT));

			String[] deviceDCMethods = BeanUtil.getProperty(next, propertyDescriptors,
					PROP_NAME_DEVICE_DC_METHODS);
			if (deviceDCMethods != null) {
				for (String methodName : deviceDCMethods) {
					if (methodName == null || methodName.trim().isEmpty()) {
						continue;
					}
					Set<String> pluginSynIds = deviceFeaturePluginIdMap.get(methodName);
					if (pluginSynIds == null) {
						pluginSynIds = new HashSet<String>(1);
						deviceFeaturePluginIdMap.put(methodName, pluginSynIds);
					}
					// Sets keep ids unique, so a method listed twice for one plugin adds the id
					// once, and a method shared by several plugins collects all their ids.
					pluginSynIds.add(plugin.getSyntheticId());
				}
			}

			plugins.add(plugin);
		}
	}

	/**
	 * Calls the bean's public no-arg iterator method; failures are logged and return null.
	 */
	private Iterator<?> iterator(Object registryBean) {
		try {
			Method method = registryBean.getClass().getMethod("iterator");
			return (Iterator<?>) method.invoke(registryBean);
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException
				| IllegalArgumentException | InvocationTargetException e) {
			Activator.log(e);
			return null;
		}
	}

	private void initialize(Object registryBean, File oepeMetadataFile, File rtMetadataFile)
			throws NoSuchMethodException, IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {
		// The file from getOepeMetadataFile goes first and the runtime's core-cordova-plugins.json
		// second, matching the order maybeInitialize passes them in.
		Method method = registryBean.getClass().getMethod("initialize", File.class, File.class);
		method.invoke(registryBean, oepeMetadataFile, rtMetadataFile);
	}

	private Object getRegistryBean() {
		String rtBundleId = mafRuntime.getRtBundleId();
		Bundle bundle = IMafRuntime.Util.getBundle(rtBundleId);
		if (bundle != null) {
			try {
				Class<?> clazz = bundle.loadClass("oracle.tools.maf.cordova.CoreCordovaRegistryV21");
				return clazz.newInstance();
			} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
				Activator.log(e);
				return null;
			}
		}

		return null;
	}

	/**
	 * Resolves <zip root>/<runtime root>/CordovaPlugins/core-cordova-plugins.json. An IOException
	 * from the runtime path lookup is logged and yields null, which maybeInitialize then reports
	 * as a missing file.
	 */
	@Override
	public File getMafMetadataFile() {
		try {
			return new File(new File(new File(mafRuntime.getRtZipRootPath()), mafRuntime.getRtRuntimeRoot()),
					"CordovaPlugins/core-cordova-plugins.json");
		} catch (IOException e) {
			Activator.log(e);
			return null;
		}
	}

	/**
	 * Lies directly under the zip root, not under the runtime root that getMafMetadataFile adds,
	 * and also yields null on IOException.
	 */
	@Override
	public File getOepeMetadataFile() {
		try {
			return new File(new File(mafRuntime.getRtZipRootPath()), "metadata/oepe-core-cordova-plugins.json");
		} catch (IOException ioe) {
			Activator.log(ioe);
			return null;
		}
	}
}
