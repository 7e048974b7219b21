/*
 * Validates a mobile application's metadata stream by passing it to a helper class loaded by
 * reflection from the runtime bundle, together with two metadata files from the runtime's core
 * plugin registry and a workspace-resolving project map. validate creates a fresh helper and opens
 * both registry files. It then calls the helper's transformPlugins method and turns the returned
 * status-like object into ValidationMarker entries by reading its children as beans. Any of these
 * gives null instead of markers: a missing runtime bundle, a helper that cannot be loaded, or a
 * failed reflective call. A missing registry file propagates as FileNotFoundException.
 */
package oracle.eclipse.tools.maf.dt.common.cordova;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.adf.dtrt.maf.ICoreCordovaPluginRegistry;
import oracle.eclipse.tools.adf.dtrt.maf.ValidationMarker;
import oracle.eclipse.tools.adf.mobile.runtime.extension.IMafRuntime;
import oracle.eclipse.tools.adf.mobile.util.WorkspaceResolvingProjectMap;
import oracle.eclipse.tools.maf.dt.common.Activator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Assist with workspace data mapping
 *
 */
public class OepeMafApplicationValidator {

    /**
     * Set once by the constructor; each validate call reads its bundle id and core plugin
     * registry.
     */
    private IMafRuntime runtime;

    public OepeMafApplicationValidator(IMafRuntime runtime) {

        this.runtime = runtime;
    }

    /**
     * Returns one marker per child of the helper's status. Returns null when no helper exists,
     * when the reflective call fails, or when closing the registry streams fails. Only the two
     * registry streams it opens are closed here; oepeAppMdIs is left to the caller.
     */
    public List<ValidationMarker> validate(InputStream oepeAppMdIs) throws FileNotFoundException,
                                                                        IntrospectionException {

        List<ValidationMarker> toReturn = null;

        Object helperBean = getPluginsHelperBean();

        if (helperBean != null) {
            ICoreCordovaPluginRegistry corePluginRegistry =
                runtime.getCorePluginRegistry();

            File mafMetadataFile = corePluginRegistry.getMafMetadataFile();
            File oepeMetadataFile = corePluginRegistry.getOepeMetadataFile();

            Map<String, String> projectMap = new WorkspaceResolvingProjectMap();

            Object status;
            // Both registry streams close when this block exits, right after invoke returns, so
            // the helper must finish reading them within the call.
            try (InputStream oepeMetadataIs = new FileInputStream(oepeMetadataFile);
                 InputStream mafMetadataIs = new FileInputStream(mafMetadataFile)) {
                status =
                    invoke(helperBean, "transformPlugins", oepeAppMdIs,
                                                       oepeMetadataIs,
                                                       mafMetadataIs, projectMap);
            } catch (FileNotFoundException e) {
                // Rethrown so a missing registry file reaches the caller, unlike close failures,
                // which are only logged.
                throw e;
            } catch (IOException e) {
                // Failure while closing the metadata streams
                Activator.log(e);
                return null;
            }

            // invoke returns null after logging a reflection failure, and toReturn then stays
            // null.
            if (status != null) {
                toReturn = convertStatus(status);
            }
        }

        return toReturn;
    }

    /**
     * Reads the children array property of the helper's status through BeanUtil and maps each
     * element in order to a marker; an empty array gives an empty list.
     */
    private List<ValidationMarker> convertStatus(Object externalStatus) throws IntrospectionException {

        List<ValidationMarker> markers = new ArrayList<ValidationMarker>();

        Map<String, PropertyDescriptor> descriptors =
            BeanUtil.getPropertyDescriptors(externalStatus);

        Object[] children =
            BeanUtil.getProperty(externalStatus, descriptors, "children");

        for (Object child : children) {
            ValidationMarker marker = create(child);

            markers.add(marker);
        }

        return markers;
    }

    /**
     * Reads the child bean's message, severity, exception, elementId and code properties and
     * rebuilds them as a Status under this plug-in's id. The severity and code values are unboxed
     * into ints. elementId becomes the marker's location id: severity IStatus.ERROR, code 3 and
     * elementId "p1" give an error marker located at "p1".
     */
    private ValidationMarker create(Object child) throws IntrospectionException {

        Map<String, PropertyDescriptor> descriptors =
            BeanUtil.getPropertyDescriptors(child);

        String message =
            BeanUtil.getProperty(child, descriptors, "message");
        int severity =
            BeanUtil.getProperty(child, descriptors, "severity");
        Throwable exception =
            BeanUtil.getProperty(child, descriptors, "exception");
        String id =
            BeanUtil.getProperty(child, descriptors, "elementId");
        int code =
            BeanUtil.getProperty(child, descriptors, "code");

        IStatus status =
            new Status(severity, Activator.PLUGIN_ID, code, message,
                       exception);

        ValidationMarker marker = new ValidationMarker();

        marker.setErrorStatus(status);

        ValidationMarker.Location location =
            new ValidationMarker.Location();

        location.setId(id);

        marker.setLocation(location);

        return marker;
    }

    /**
     * Creates a new PluginsHelper from the runtime bundle on each call. If it cannot be loaded or
     * instantiated, this logs the error and returns null. An unknown runtime bundle gives null too.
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

            // Class.newInstance needs an accessible no-arg constructor; without one, the failure
            // arrives as InstantiationException or IllegalAccessException below.
            return clazz.newInstance();

        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            Activator.log(e);
            return null;
        }
    }

    /**
     * Looks up a public method named methodName taking (InputStream, InputStream, InputStream,
     * Map) on the helper's class. Lookup failures and exceptions thrown by the helper itself
     * (wrapped in InvocationTargetException) are logged and become null.
     */
    private Object invoke(Object bean, String methodName,
                          InputStream oepeAppMdIs,
                          InputStream oepeMetadataIs,
                          InputStream mafMetadataIs,
                          Map<String, String> projectMap) {

        // Call the helper through reflection and work with the result as a bean

        try {
            Class<?> beanClass = bean.getClass();
            Method method =
                beanClass.getMethod(methodName, InputStream.class,
                                    InputStream.class, InputStream.class,
                                    Map.class);

            // For static calls, passing null is the way to indicate that
            return method.invoke(null, oepeAppMdIs, oepeMetadataIs,
                                 mafMetadataIs, projectMap);
        } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Activator.log(e);
            return null;
        }

    }
}
