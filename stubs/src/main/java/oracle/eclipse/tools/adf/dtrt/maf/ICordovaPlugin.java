// Stand-in for the IDE tooling's Cordova plugin API, which cannot be had: the members this bundle calls.
package oracle.eclipse.tools.adf.dtrt.maf;

import java.util.List;

public interface ICordovaPlugin {
	String getPluginId();

	String getName();

	String getDescription();

	String getVersion();

	List<IPlatform> getPlatforms();

	boolean supportsPlatform(Platform platform);

	interface IPlatform {
		Platform getPlatform();

		boolean isEnabled();
	}

	enum Platform {
		android, ios;

		/**
		 * The constant of that name, ignoring case; null for any other name.
		 */
		public static Platform getPlatform(String name) {
			for (Platform platform : values()) {
				if (platform.name().equalsIgnoreCase(name)) {
					return platform;
				}
			}
			return null;
		}
	}
}
