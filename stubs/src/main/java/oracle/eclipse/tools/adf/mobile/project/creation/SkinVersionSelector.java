// Stand-in for the IDE tooling's skin version table, which cannot be had.
package oracle.eclipse.tools.adf.mobile.project.creation;

import java.util.Map;

public class SkinVersionSelector {
	/**
	 * Runtime major.minor -> skin family -> skin version.
	 */
	private static final Map<String, Map<String, String>> SKIN_VERSIONS = Map.of(
			"2.0", Map.of("mobileAlta", "1.3", "mobileFusionFx", "1.0"),
			"2.1", Map.of("mobileAlta", "1.4", "mobileFusionFx", "1.1"),
			"2.2", Map.of("mobileAlta", "1.5", "mobileFusionFx", "1.2"));

	/**
	 * The skin family's version for the runtime version; null when the table has none.
	 */
	public static String getSkinVersion(String runtimeVersion, String skinFamily) {
		if (runtimeVersion == null) {
			return null;
		}
		String[] parts = runtimeVersion.split("\\.");
		Map<String, String> versions = parts.length < 2 ? null : SKIN_VERSIONS.get(parts[0] + "." + parts[1]);
		return versions == null ? null : versions.get(skinFamily);
	}
}
