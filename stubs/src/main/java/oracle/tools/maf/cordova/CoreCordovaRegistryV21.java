// Stand-in for the mobile runtime's core Cordova plugin registry, which cannot be had. It reads the
// design-time file (a JSON array of {syntheticId, pluginId, name, description, enabledByDefault,
// deviceDCMethods}) and the runtime's file (a JSON array of {pluginId, version}).
package oracle.tools.maf.cordova;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

public class CoreCordovaRegistryV21 implements Iterable<CoreCordovaRegistryV21.Entry> {
	private List<Entry> entries = new ArrayList<>();

	public void initialize(File oepeMetadataFile, File rtMetadataFile) throws IOException {
		try (InputStream oepe = new FileInputStream(oepeMetadataFile);
				InputStream rt = new FileInputStream(rtMetadataFile)) {
			entries = read(oepe, rt);
		}
	}

	/**
	 * In the runtime file's order, each plugin of it that the design-time file describes, with the
	 * runtime's version.
	 */
	static List<Entry> read(InputStream oepeMetadata, InputStream rtMetadata) {
		Gson gson = new Gson();
		Map<String, Entry> described = new HashMap<>();
		for (Entry entry : gson.fromJson(new InputStreamReader(oepeMetadata, StandardCharsets.UTF_8), Entry[].class)) {
			described.put(entry.pluginId, entry);
		}
		List<Entry> plugins = new ArrayList<>();
		for (Entry rtPlugin : gson.fromJson(new InputStreamReader(rtMetadata, StandardCharsets.UTF_8), Entry[].class)) {
			Entry entry = described.get(rtPlugin.pluginId);
			if (entry != null) {
				entry.version = rtPlugin.version;
				plugins.add(entry);
			}
		}
		return plugins;
	}

	@Override
	public Iterator<Entry> iterator() {
		return entries.iterator();
	}

	public Class<?> getPluginClass() {
		return Entry.class;
	}

	public static class Entry {
		private String syntheticId;
		private String pluginId;
		private String name;
		private String description;
		private String version;
		private boolean enabledByDefault;
		private String[] deviceDCMethods;

		public String getSyntheticId() {
			return syntheticId;
		}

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

		public boolean isEnabledByDefault() {
			return enabledByDefault;
		}

		public String[] getDeviceDCMethods() {
			return deviceDCMethods;
		}
	}
}
