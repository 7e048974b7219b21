/*
 * Loads Cordova plugin metadata through a loader class found by reflection in the runtime's bundle
 * and copies it into a CordovaPlugin. getMetadata creates the loader bean, turns a platform: URI
 * into a file-system location URI and calls the bean's load(URI). It then copies string properties
 * and the platform list into local types using BeanUtil. Failures are logged or end in null
 * instead of throwing, and the Introspector caches for both bundle classes are flushed afterwards.
 */
package oracle.eclipse.tools.maf.dt.common.cordova;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.adf.dtrt.maf.ICordovaPlugin;
import oracle.eclipse.tools.adf.mobile.runtime.extension.IMafRuntime;
import oracle.eclipse.tools.maf.dt.common.Activator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

public class CordovaMetadataLoader {
	private IMafRuntime runtime;

	public CordovaMetadataLoader(IMafRuntime runtime) {
		this.runtime = runtime;
	}

	/**
	 * Returns null when the bundle or loader class is missing, the URI cannot be resolved, load
	 * returns null, or introspection fails.
	 */
	public CordovaPlugin getMetadata(URI uri) {
		Object bean = getCordovaMetadataLoaderBean();
		if (bean != null) {
			uri = maybeConvert(uri);
			if (uri == null) {
				return null;
			}
			Object mdBean = invoke(bean, "load", uri);
			if (mdBean != null) {
				try {
					// Descriptors come from the loader bean, so if that bean exposes
					// getPluginClass, the map describes the class it reports rather than the
					// loader itself.
					Map<String, PropertyDescriptor> propertyDescriptors = BeanUtil.getPropertyDescriptors(bean);

					CordovaPlugin plugin = new CordovaPlugin();
					String pluginId = BeanUtil.getProperty(mdBean, propertyDescriptors, "pluginId");
					plugin.setPluginId(pluginId);
					String description = BeanUtil.getProperty(mdBean, propertyDescriptors, "description");
					plugin.setDescription(description);
					String version = BeanUtil.getProperty(mdBean, propertyDescriptors, "version");
					plugin.setVersion(version);
					String name = BeanUtil.getProperty(mdBean, propertyDescriptors, "name");
					plugin.setName(name);

					// Raw List because the element type lives in the other bundle; convert reads
					// each element as a bean in its own right.
					List platforms = BeanUtil.getProperty(mdBean, propertyDescriptors, "platforms");
					if (platforms != null) {
						plugin.setPlatforms(convert(platforms));
					}

					return plugin;
				}
				catch (IntrospectionException e) {
					Activator.log(e);
				}
				finally {
					// Runs on both success and failure, removing cached BeanInfo for the loader
					// class and the metadata class from the shared Introspector.
					Introspector.flushFromCaches(bean.getClass());
					Introspector.flushFromCaches(mdBean.getClass());
				}
			}
		}

		return null;
	}

	/**
	 * Builds a separate descriptor map for each element. Its name property is mapped to a Platform
	 * through Platform.getPlatform, and its permissionNames list is copied into a new ArrayList.
	 */
	private List<ICordovaPlugin.IPlatform> convert(List platforms) throws IntrospectionException {
		List<ICordovaPlugin.IPlatform> convertedList = new ArrayList<ICordovaPlugin.IPlatform>();

		for (Object next : platforms) {
			Map<String, PropertyDescriptor> propertyDescriptors = BeanUtil.getPropertyDescriptors(next);

			CordovaPlugin.CordovaPlatform platform = new CordovaPlugin.CordovaPlatform();
			platform.setPlatformCode(ICordovaPlugin.Platform.getPlatform(BeanUtil.<String> getProperty(next,
					propertyDescriptors, "name")));
			platform.setPermissionNames(new ArrayList(BeanUtil.<List> getProperty(next, propertyDescriptors,
					"permissionNames")));

			convertedList.add(platform);
		}

		return convertedList;
	}

	/**
	 * file: URIs pass through unchanged. platform:/resource/<project>/<path> URIs resolve to the
	 * location of the workspace folder, or failing that the file, at that path. Any other scheme,
	 * a bare project URI, or an inaccessible project or resource gives null. For example,
	 * platform:/resource/App/feature.xml has three segments and becomes the location URI of
	 * feature.xml in project App, while platform:/resource/App has only two and gives null.
	 */
	private URI maybeConvert(URI uri) {
		if ("file".equals(uri.getScheme())) {
			return uri;
		} else if ("platform".equals(uri.getScheme())) {
			IPath path = new Path(uri.getPath());
			String type = path.segment(0);
			if ("resource".equals(type) && path.segmentCount() > 2) {
				path = path.removeFirstSegments(1);
				// e.g. path = "/MobileApplication18/feature.xml"
				String projectName = path.segment(0);
				if (projectName != null) {
					path = path.removeFirstSegments(1);
					// e.g. path = "/feature.xml"
					IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
					if (project.isAccessible()) {
						IFolder folder = project.getFolder(path);
						if (folder.isAccessible()) {
							return folder.getLocationURI();
						}
						IFile file = project.getFile(path);
						if (file.isAccessible()) {
							return file.getLocationURI();
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Looks up a public method with one URI parameter. Any lookup or invocation failure, including
	 * an exception thrown inside the method, is logged and returns null.
	 */
	private Object invoke(Object bean, String methodName, URI uri) {
		try {
			Class<?> beanClass = bean.getClass();
			Method method = beanClass.getMethod(methodName, URI.class);
			return method.invoke(bean, uri);
		}
		catch (NoSuchMethodException | SecurityException | IllegalAccessException
				| IllegalArgumentException | InvocationTargetException e) {
			Activator.log(e);
			return null;
		}
	}

	/**
	 * Resolves the loader class with the class loader of the bundle named by the runtime and
	 * creates it through its no-arg constructor.
	 */
	private Object getCordovaMetadataLoaderBean() {
		String rtBundleId = runtime.getRtBundleId();
		Bundle bundle = IMafRuntime.Util.getBundle(rtBundleId);
		if (bundle == null) {
			return null;
		}
		try {
			Class<?> clazz = bundle.loadClass("oracle.tools.maf.cordova.CordovaPluginMetadataLoader");
			return clazz.newInstance();
		}
		catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			Activator.log(e);
			return null;
		}
	}
}
