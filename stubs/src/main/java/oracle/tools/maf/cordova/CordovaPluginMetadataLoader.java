// Stand-in for the mobile runtime's Cordova plugin.xml reader, which cannot be had. It reads
// <plugin id version>, its <name> and <description>, and each <platform name> with the android:name
// of the uses-permission elements under it.
package oracle.tools.maf.cordova;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CordovaPluginMetadataLoader {
	/**
	 * The metadata of the plugin folder or plugin.xml at that file URI; null when there is none.
	 */
	public PluginMetadata load(URI uri) throws IOException, SAXException, ParserConfigurationException {
		File file = new File(uri);
		if (file.isDirectory()) {
			file = new File(file, "plugin.xml");
		}
		if (!file.isFile()) {
			return null;
		}
		Element plugin;
		try (InputStream in = new FileInputStream(file)) {
			plugin = Xml.parse(in);
		}
		PluginMetadata metadata = new PluginMetadata();
		metadata.pluginId = plugin.getAttribute("id");
		metadata.version = plugin.getAttribute("version");
		metadata.name = Xml.childText(plugin, "name");
		metadata.description = Xml.childText(plugin, "description");
		for (Element element : Xml.children(plugin, "platform")) {
			PlatformMetadata platform = new PlatformMetadata();
			platform.name = element.getAttribute("name");
			NodeList permissions = element.getElementsByTagName("uses-permission");
			for (int i = 0; i < permissions.getLength(); i++) {
				platform.permissionNames.add(((Element) permissions.item(i)).getAttribute("android:name"));
			}
			metadata.platforms.add(platform);
		}
		return metadata;
	}

	public Class<?> getPluginClass() {
		return PluginMetadata.class;
	}

	public static class PluginMetadata {
		private String pluginId;
		private String name;
		private String description;
		private String version;
		private final List<PlatformMetadata> platforms = new ArrayList<>();

		public String getPluginId() {
			return pluginId;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public String getVersion() {
			return version;
		}

		public List<PlatformMetadata> getPlatforms() {
			return platforms;
		}
	}

	public static class PlatformMetadata {
		private String name;
		private final List<String> permissionNames = new ArrayList<>();

		public String getName() {
			return name;
		}

		public List<String> getPermissionNames() {
			return permissionNames;
		}
	}
}
