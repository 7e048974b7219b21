// Stand-in for the IDE tooling's mobile runtime API, which cannot be had: the members this bundle calls.
package oracle.eclipse.tools.adf.mobile.runtime.extension;

import java.beans.IntrospectionException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.maf.ICordovaPlugin;
import oracle.eclipse.tools.adf.dtrt.maf.ICordovaPluginInstance;
import oracle.eclipse.tools.adf.dtrt.maf.ICoreCordovaPluginRegistry;
import oracle.eclipse.tools.adf.dtrt.maf.ValidationMarker;
import oracle.eclipse.tools.adf.mobile.runtime.MafRuntimePomMetadata;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public interface IMafRuntime {
	ICoreCordovaPluginRegistry getCorePluginRegistry();

	ICordovaPlugin getCordovaPluginMetadata(URI uri);

	List<ICordovaPluginInstance> getPluginsFromMafPlugins(InputStream is) throws IOException;

	List<ValidationMarker> validate(InputStream is) throws FileNotFoundException, IntrospectionException;

	/**
	 * The symbolic name of the runtime bundle.
	 */
	String getRtBundleId();

	/**
	 * The folder the runtime's zip unpacks to.
	 */
	String getRtZipRootPath() throws IOException;

	/**
	 * The runtime's folder below the zip root.
	 */
	String getRtRuntimeRoot();

	MafRuntimePomMetadata getRuntimePomMetadata();

	class Util {
		public static Bundle getBundle(String id) {
			return Platform.getBundle(id);
		}
	}
}
