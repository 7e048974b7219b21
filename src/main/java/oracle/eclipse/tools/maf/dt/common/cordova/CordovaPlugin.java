/*
 * Plain holder implementing ICordovaPlugin for one Cordova plugin's id, name, description, version
 * and per-platform entries. Every setter except setPlatforms is protected, so same-package loaders
 * such as CordovaMetadataLoader fill in the values. Getters expose the platform and permission
 * lists only as read-only views, which are empty when unset.
 */
package oracle.eclipse.tools.maf.dt.common.cordova;

import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.maf.ICordovaPlugin;

public class CordovaPlugin implements ICordovaPlugin {
	private String pluginId;
	private String name;
	private String description;
	private String version;
	private List<IPlatform> platforms;

	@Override
	public String getPluginId() {
		return pluginId;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getVersion() {
		return version;
	}

	protected void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	protected void setName(String name) {
		this.name = name;
	}

	protected void setDescription(String description) {
		this.description = description;
	}

	protected void setVersion(String version) {
		this.version = version;
	}

	@Override
	public List<IPlatform> getPlatforms() {
		// Wraps the list rather than copying it, so later changes to the list given to
		// setPlatforms show through this view.
		return platforms != null ? Collections.unmodifiableList(platforms) : Collections.<IPlatform> emptyList();
	}

	public void setPlatforms(List<IPlatform> platforms) {
		this.platforms = platforms;
	}

	@Override
	public boolean supportsPlatform(Platform platformCode) {
		for (IPlatform platform : getPlatforms()) {
			if (platform.getPlatform() == platformCode) {
				return platform.isEnabled();
			}
		}

		return false;
	}

	public static class CordovaPlatform implements IPlatform {
		/**
		 * Platforms start enabled, so a loaded platform counts as supported until
		 * setEnabled(false) is called.
		 */
		private boolean enabled = true;
		private Platform code;
		private List<String> permissionNames;

		@Override
		public Platform getPlatform() {
			return code;
		}

		public List<String> getPermissionNames() {
			return permissionNames != null ? Collections.unmodifiableList(permissionNames) : Collections.<String> emptyList();
		}

		protected void setPlatformCode(Platform code) {
			this.code = code;
		}

		protected void setPermissionNames(List<String> permissionNames) {
			this.permissionNames = permissionNames;
		}

		@Override
		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

	}
}
