// Stand-in for the mobile runtime's app plugin list helper, which cannot be had. The list is XML:
//   <plugins><plugin id="p1" pluginId="cordova-plugin-x" core="false" path="Project/folder">
//     <platform name="android" enabled="true"/></plugin></plugins>
package oracle.tools.maf.cordova;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class PluginsHelper {
	public static List<Plugin> loadPlugins(InputStream in) throws IOException, SAXException, ParserConfigurationException {
		List<Plugin> plugins = new ArrayList<>();
		for (Element element : Xml.children(Xml.parse(in), "plugin")) {
			Plugin plugin = new Plugin();
			plugin.id = element.getAttribute("id");
			plugin.pluginId = element.getAttribute("pluginId");
			plugin.core = Boolean.parseBoolean(element.getAttribute("core"));
			plugin.path = element.getAttribute("path");
			for (Element platformElement : Xml.children(element, "platform")) {
				PluginPlatform platform = new PluginPlatform();
				platform.name = platformElement.getAttribute("name");
				if (platformElement.hasAttribute("enabled")) {
					platform.enabled = Boolean.valueOf(platformElement.getAttribute("enabled"));
				}
				plugin.platforms.add(platform);
			}
			plugins.add(plugin);
		}
		return plugins;
	}

	/**
	 * Validates the app's plugin list: an error child for each core plugin the runtime lacks, each
	 * other plugin whose project the map does not resolve, and each whose folder has no plugin.xml.
	 */
	public static PluginStatus transformPlugins(InputStream app, InputStream oepeCore, InputStream rtCore,
			Map<String, String> projectMap) throws IOException, SAXException, ParserConfigurationException {
		Set<String> corePluginIds = new HashSet<>();
		for (CoreCordovaRegistryV21.Entry entry : CoreCordovaRegistryV21.read(oepeCore, rtCore)) {
			corePluginIds.add(entry.getPluginId());
		}
		List<PluginStatus> errors = new ArrayList<>();
		for (Plugin plugin : loadPlugins(app)) {
			String problem = null;
			if (plugin.core) {
				if (!corePluginIds.contains(plugin.pluginId)) {
					problem = "The runtime has no core plugin " + plugin.pluginId;
				}
			} else {
				int slash = plugin.path.indexOf('/');
				String project = slash < 0 ? plugin.path : plugin.path.substring(0, slash);
				String folder = slash < 0 ? "" : plugin.path.substring(slash + 1);
				String location = projectMap.get(project);
				if (location == null) {
					problem = "No project " + project + " for plugin " + plugin.pluginId;
				} else if (!new File(new File(location, folder), "plugin.xml").isFile()) {
					problem = "No plugin.xml in " + plugin.path;
				}
			}
			if (problem != null) {
				errors.add(new PluginStatus(IStatus.ERROR, problem, plugin.id, null));
			}
		}
		return new PluginStatus(errors.isEmpty() ? IStatus.OK : IStatus.ERROR, "Plugins validated", null,
				errors.toArray(new PluginStatus[0]));
	}

	public static class Plugin {
		private String id;
		private String pluginId;
		private boolean core;
		private String path;
		private final List<PluginPlatform> platforms = new ArrayList<>();

		public String getId() {
			return id;
		}

		public String getPluginId() {
			return pluginId;
		}

		public boolean isCore() {
			return core;
		}

		/**
		 * Of a plugin that is not core: <project>/<folder>.
		 */
		public String getPath() {
			return path;
		}

		public List<PluginPlatform> getPlatforms() {
			return platforms;
		}
	}

	public static class PluginPlatform {
		private String name;
		private Boolean enabled;

		public String getName() {
			return name;
		}

		/**
		 * Null when the list does not say.
		 */
		public Boolean getEnabled() {
			return enabled;
		}
	}

	public static class PluginStatus {
		private final int severity;
		private final String message;
		private final String elementId;
		private final PluginStatus[] children;

		PluginStatus(int severity, String message, String elementId, PluginStatus[] children) {
			this.severity = severity;
			this.message = message;
			this.elementId = elementId;
			this.children = children;
		}

		public String getMessage() {
			return message;
		}

		/**
		 * As IStatus.
		 */
		public int getSeverity() {
			return severity;
		}

		public Throwable getException() {
			return null;
		}

		public String getElementId() {
			return elementId;
		}

		public int getCode() {
			return 0;
		}

		public PluginStatus[] getChildren() {
			return children;
		}
	}
}
