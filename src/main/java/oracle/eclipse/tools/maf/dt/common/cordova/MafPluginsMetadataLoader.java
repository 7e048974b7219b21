package oracle.eclipse.tools.maf.dt.common.cordova;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.adf.dtrt.maf.ICordovaPlugin;
import oracle.eclipse.tools.adf.dtrt.maf.ICordovaPluginInstance;
import oracle.eclipse.tools.adf.mobile.runtime.extension.IMafRuntime;
import oracle.eclipse.tools.maf.dt.common.Activator;

import org.osgi.framework.Bundle;

/**
 * Helper to leverage logic in the MAF runtime bundle that
 * reads the maf plugins metadata to load the MAF plugin
 * definitions from the project metadata file
 *
 */
public class MafPluginsMetadataLoader {

    private IMafRuntime runtime;

    public MafPluginsMetadataLoader(IMafRuntime runtime) {

        this.runtime = runtime;

    }

     /**
     * Load plugins from an input stream of mobile application metadata
     * @param input InputStream to mobile application metadata
     * @return List of Cordova plugin instances (<code>ICordovaPluginInstance</code>)
     */
    public List<ICordovaPluginInstance> getPlugins(InputStream input) {

        // Stays null unless the helper loads and returns a List. Callers get null, not an empty
        // list, when the helper is missing or returns anything else.
        List<ICordovaPluginInstance> plugins = null;

        Object bean = getPluginsHelperBean();

        if (bean != null) {
            // The helper's loadPlugins(InputStream) must be static, because invoke passes no
            // target object. Any failure is logged and comes back as null.
            Object mdBean = invoke(bean, "loadPlugins", input);

            plugins = new ArrayList<ICordovaPluginInstance>();

            if (mdBean instanceof List<?>) {

                Iterator<?> iterator = ((List<?>)mdBean).iterator();
                try {

                    while (iterator.hasNext()) {

                        // Convert MafPluginMetadata to ICordovaPluginInstance
                        // using BeanUtil

                        Object next = iterator.next();

                        // Elements are instances of classes from the runtime bundle. They are read
                        // only through bean properties, so no type from that bundle is needed at
                        // compile time here.
                        Map<String, PropertyDescriptor> propertyDescriptors =
                            BeanUtil.getPropertyDescriptors(next);

                        String id = BeanUtil.getProperty(next, propertyDescriptors, "id");
                        String pluginId = BeanUtil.getProperty(next, propertyDescriptors, "pluginId");
                        // Unboxed directly, so a missing or null "core" property throws
                        // NullPointerException here.
                        boolean isCore =
                            BeanUtil.getProperty(next, propertyDescriptors, "core");
                        List<?> platforms =
                            BeanUtil.getProperty(next, propertyDescriptors, "platforms");

                        CordovaPluginInstance instance = new CordovaPluginInstance();
                        instance.setId(id);
                        instance.setPluginId(pluginId);
                        instance.setCore(isCore);

                        if (platforms != null) {
                            // Convert platforms

                            List<ICordovaPlugin.IPlatform> cPlatforms =
                                new ArrayList<ICordovaPlugin.IPlatform>();

                            Iterator<?> platformIt = platforms.iterator();
                            while (platformIt.hasNext()) {
                                // Convert Maf mobile assembly type to
                                // Cordova plugin type

                                Object platform = platformIt.next();

                                Map<String, PropertyDescriptor> platformPropertyDescriptors =
                                    BeanUtil.getPropertyDescriptors(platform);

                                String name =
                                    BeanUtil.getProperty(platform, platformPropertyDescriptors, "name");
                                Boolean enabled =
                                    BeanUtil.getProperty(platform, platformPropertyDescriptors, "enabled");

                                CordovaPlugin.CordovaPlatform newPlatform =
                                    new CordovaPlugin.CordovaPlatform();
                                newPlatform.setPlatformCode(ICordovaPlugin.Platform.getPlatform(name));
                                // Enabled is applied only when the source bean supplies it.
                                // Otherwise the CordovaPlatform default stands.
                                if (enabled != null) {
                                    newPlatform.setEnabled(enabled);
                                }

                                cPlatforms.add(newPlatform);
                            }

                            // An empty platform list leaves the instance's platforms unset rather
                            // than set to an empty list.
                            if (!cPlatforms.isEmpty()) {
                                instance.setPlatforms(cPlatforms);
                            }
                        }


                        plugins.add(instance);
                    }
                    return plugins;
                } catch (IntrospectionException e) {
                    // This would mean that this is not a bean,
                    // which shouldn't occur
                    Activator.log(e);
                    return null;
                } finally {
                    // Clears the static Introspector cache of entries for the helper and result
                    // classes, which come from the runtime bundle's class loader.
                    Introspector.flushFromCaches(bean.getClass());
                    Introspector.flushFromCaches(mdBean.getClass());
                }
            }
        }

        return null;
    }


    /**
     * Creates a new PluginsHelper from the runtime bundle on every call, so the class needs a
     * public no-arg constructor. If the class is absent or cannot be instantiated, this logs the
     * error and returns null. An unknown runtime bundle gives null too.
     */
    private Object getPluginsHelperBean() {

        String rtBundleId = runtime.getRtBundleId();

        Bundle bundle = IMafRuntime.Util.getBundle(rtBundleId);
        if (bundle == null) {
            return null;
        }

        // Load the helper from the runtime bundle

        try {
            Class<?> clazz =
                bundle.loadClass("oracle.tools.maf.cordova.PluginsHelper");

            return clazz.newInstance();

        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            Activator.log(e);
            return null;
        }
    }

    /**
     * Looks up a public method that takes one InputStream. Every reflection failure, including an
     * exception thrown inside the helper, is logged and turned into null.
     */
    private Object invoke(Object bean, String methodName,
                          InputStream input) {

        // Call the helper through reflection and work with the result as a bean

        try {
            Class<?> beanClass = bean.getClass();
            Method method =
                beanClass.getMethod(methodName, InputStream.class);

            // For static calls, passing null is the way to indicate that
            return method.invoke(null, input);
        } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Activator.log(e);
            return null;
        }

    }
}
