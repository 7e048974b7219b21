package oracle.eclipse.tools.maf.dt.common.cordova;

import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.maf.ICordovaPlugin;
import oracle.eclipse.tools.adf.dtrt.maf.ICoreCordovaPlugin;

/**
 * Core plugin entry read from the runtime's registry. The synthetic id is what the device-feature
 * map stores; pluginId is kept alongside it.
 */
public class CoreCordovaPlugin implements ICoreCordovaPlugin {
	private String syntheticId;
	private String pluginId;
	private String version;
	private String name;
	private String description;
	private boolean enabledByDefault;
	private List<ICordovaPlugin.IPlatform> platforms;

	/**
	 * Plugins built through this constructor are not enabled by default.
	 */
	public CoreCordovaPlugin(String syntheticId, String pluginId, String name, String desc, String version) {
		this(syntheticId, pluginId, name, desc, version, false);
	}

	public CoreCordovaPlugin(String syntheticId, String pluginId, String name, String desc, String version,
			boolean enabledByDefault) {
		this.syntheticId = syntheticId;
		this.name = name;
		this.pluginId = pluginId;
		this.version = version;
		this.description = desc;
		this.enabledByDefault = enabledByDefault;
	}

	@Override
	public String getSyntheticId() {
		return syntheticId;
	}

	@Override
	public String getPluginId() {
		return pluginId;
	}

	@Override
	public boolean getEnabledByDefault() {
		return enabledByDefault;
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

	@Override
	public String getLabel() {
		// Label and tooltip reuse name and description. No image is supplied.
		return getName();
	}

	@Override
	public String getToolTipText() {
		return getDescription();
	}

	@Override
	public Object getImage() {
		return null;
	}

	/**
	 * @param syntheticId the syntheticId to set
	 */
	public void setSyntheticId(String syntheticId) {
		this.syntheticId = syntheticId;
	}

	/**
	 * @param pluginId the pluginId to set
	 */
	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @param enabledByDefault the enabledByDefault to set
	 */
	public void setEnabledByDefault(boolean enabledByDefault) {
		this.enabledByDefault = enabledByDefault;
	}

	@Override
	public List<ICordovaPlugin.IPlatform> getPlatforms() {
		// Read-only view of the list given to setPlatforms; callers cannot add platforms through
		// it. Unset platforms read as an empty list.
		return platforms != null ? Collections.unmodifiableList(platforms) : Collections.<ICordovaPlugin.IPlatform> emptyList();
	}

	protected void setPlatforms(List<ICordovaPlugin.IPlatform> platforms) {
		this.platforms = platforms;
	}

	@Override
	public boolean supportsPlatform(ICordovaPlugin.Platform platformCode) {
		// Core plugins report support for every platform, whatever the platforms list holds.
		return true;
	}
}
