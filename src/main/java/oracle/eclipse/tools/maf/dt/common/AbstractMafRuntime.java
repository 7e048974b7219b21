/*
 * Base runtime that keeps a mutable validation status and passes each Cordova-related request to a
 * new helper built around this runtime. A new registry, metadata loader, plugins loader or
 * validator is created on every call, so none of their results are cached here. Methods this class
 * leaves unimplemented, such as getRtBundleId and the path getters, are supplied by subclasses,
 * and the helpers call them back on this runtime.
 */
package oracle.eclipse.tools.maf.dt.common;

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
import oracle.eclipse.tools.adf.mobile.runtime.extension.IMafRuntime;
import oracle.eclipse.tools.maf.dt.common.cordova.CordovaMetadataLoader;
import oracle.eclipse.tools.maf.dt.common.cordova.CoreCordovaPluginRegistryV1;
import oracle.eclipse.tools.maf.dt.common.cordova.MafPluginsMetadataLoader;
import oracle.eclipse.tools.maf.dt.common.cordova.OepeMafApplicationValidator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class AbstractMafRuntime implements IMafRuntime {
	/**
	 * The default status for a runtime is no error
	 */
	private IStatus validationStatus = Status.OK_STATUS;

	public IStatus getValidationStatus() {
		return validationStatus;
	}

	/**
	 * Accepts null, and isValid then treats the runtime as valid.
	 */
	public void setValidationStatus(IStatus validationStatus) {
		this.validationStatus = validationStatus;
	}

	/**
	 * A runtime without a status, or with a status below error severity, is valid.
	 */
	public boolean isValid() {
		// Only ERROR severity makes the runtime invalid, so a WARNING or INFO status still returns
		// true.
		return (validationStatus == null
				|| (validationStatus.getSeverity() != IStatus.ERROR));
	}

	@Override
	public ICoreCordovaPluginRegistry getCorePluginRegistry() {
		// Each call returns a separate registry, so that registry's lazy initialization runs again
		// for every instance returned.
		return new CoreCordovaPluginRegistryV1(this);
	}

	@Override
	public ICordovaPlugin getCordovaPluginMetadata(URI cordovaMetadataUri) {
		return new CordovaMetadataLoader(this).getMetadata(cordovaMetadataUri);
	}

	@Override
	public List<ICordovaPluginInstance> getPluginsFromMafPlugins(InputStream is)
			throws IOException {
		return new MafPluginsMetadataLoader(this).getPlugins(is);
	}

	@Override
	public List<ValidationMarker> validate(InputStream is)
			throws FileNotFoundException, IntrospectionException {
		return new OepeMafApplicationValidator(this).validate(is);
	}

}
