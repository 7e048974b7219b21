/*
 * Tests what the runtime reads and checks: its validity, its core plugin registry, one plugin's
 * metadata, an app's plugin list and that list's validation. Most tests use the shared `runtime`
 * that `EclipseTestCase` registers on stubs/runtime. Others build runtimes on temp folders made by
 * `folder()`, or join such folders to the workspace with `Example.join`. Projects stay in the one
 * workspace for the whole run, so each test uses its own folder names.
 */
package oracle.eclipse.tools.maf.dt.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.adf.dtrt.maf.ICordovaPlugin;
import oracle.eclipse.tools.adf.dtrt.maf.ICordovaPlugin.Platform;
import oracle.eclipse.tools.adf.dtrt.maf.ICordovaPluginInstance;
import oracle.eclipse.tools.adf.dtrt.maf.ICoreCordovaPluginRegistry;
import oracle.eclipse.tools.adf.dtrt.maf.ValidationMarker;
import oracle.eclipse.tools.maf.dt.common.cordova.CordovaPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.Test;

/**
 * The runtime's jobs: its validity, its core plugins, a plugin's metadata, an app's plugin list and
 * its validation.
 */
public class AbstractMafRuntimeTest extends EclipseTestCase {
	/**
	 * A plugin.xml with one permission in an Android config-file and an empty iOS platform; the
	 * metadata and validation tests expect the id, name, description, version and permission taken
	 * from it.
	 */
	private static final String PLUGIN_XML = """
			<plugin xmlns="http://apache.org/cordova/ns/plugins/1.0"
			    xmlns:android="http://schemas.android.com/apk/res/android" id="com.example.scanner" version="1.4.2">
			  <name>Scanner</name>
			  <description>Scans barcodes</description>
			  <platform name="android">
			    <config-file target="AndroidManifest.xml" parent="/*">
			      <uses-permission android:name="android.permission.CAMERA"/>
			    </config-file>
			  </platform>
			  <platform name="ios"/>
			</plugin>""";

	/**
	 * Encodes as UTF-8 so the parsers read exactly the text written in the test.
	 */
	private static InputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A runtime whose bundle is not installed: its loaders give null.
	 */
	private static final Example.ExampleRuntime UNKNOWN_BUNDLE = new Example.ExampleRuntime(new File("stubs/runtime")) {
		@Override
		public String getRtBundleId() {
			// No installed bundle has this id, so the tests below expect null from metadata,
			// plugin-list and validate calls rather than an exception.
			return "no.such.bundle";
		}
	};

	@Test
	public void runtimeIsValidUnlessItsStatusIsAnError() {
		assertTrue(runtime.isValid());
		// The folder does not exist, so the constructor sets an ERROR status.
		Example.ExampleRuntime missing = new Example.ExampleRuntime(new File(dir, "no-such-runtime"));
		assertFalse(missing.isValid());
		// A WARNING status replaces the error and the runtime counts as valid again; a null status
		// at the next step counts as valid too.
		missing.setValidationStatus(new Status(IStatus.WARNING, Activator.PLUGIN_ID, "warning"));
		assertTrue(missing.isValid());
		missing.setValidationStatus(null);
		assertTrue(missing.isValid());
	}

	@Test
	public void registryListsTheRuntimesCorePluginsAndTheirDeviceMethods() {
		ICoreCordovaPluginRegistry registry = runtime.getCorePluginRegistry();
		// The list is compared in order, so the registry must keep its plugins in the order the
		// runtime's metadata gives them.
		assertEquals(List.of("Contacts cordova-plugin-contacts 2.0.1 true", "Camera cordova-plugin-camera 2.1.1 true",
				"MediaCapture cordova-plugin-media-capture 1.2.0 false"),
				registry.getPlugins().stream().map(plugin -> plugin.getSyntheticId() + " " + plugin.getPluginId() + " "
						+ plugin.getVersion() + " " + plugin.getEnabledByDefault()).toList());
		assertTrue(registry.getPlugins().get(0).getPlatforms().isEmpty());
		// The map's values are synthetic ids, not plugin ids; a method offered by two plugins maps
		// to both.
		assertEquals(Set.of("Camera", "MediaCapture"), registry.getDeviceFeaturePluginIdMap().get("getPicture"));
		assertEquals(Set.of("Contacts"), registry.getDeviceFeaturePluginIdMap().get("findContacts"));
	}

	@Test
	public void registrySkipsBlankMethodsAndStaysEmptyWithoutMetadata() throws Exception {
		// The method list holds "m", a blank string and a null; only "m" is expected as a key.
		File blanks = folder("runtime-blank-methods",
				"metadata/oepe-core-cordova-plugins.json", "[{\"syntheticId\": \"A\", \"pluginId\": \"a\", \"deviceDCMethods\": [\"m\", \" \", null]}]",
				"Runtime/CordovaPlugins/core-cordova-plugins.json", "[{\"pluginId\": \"a\", \"version\": \"1\"}]");
		assertEquals(Map.of("m", Set.of("A")), new Example.ExampleRuntime(blanks).getCorePluginRegistry().getDeviceFeaturePluginIdMap());

		// Only the oepe metadata exists, with no Runtime/CordovaPlugins file, so the registry is
		// expected to be empty and the missing path logged.
		File noRtFile = folder("runtime-without-rt-metadata", "metadata/oepe-core-cordova-plugins.json", "[]");
		ICoreCordovaPluginRegistry registry = new Example.ExampleRuntime(noRtFile).getCorePluginRegistry();
		assertTrue(registry.getPlugins().isEmpty());
		assertTrue(registry.getDeviceFeaturePluginIdMap().isEmpty());
		// The log is the workspace's .metadata/.log file, read back as text.
		assertTrue(log().contains("Couldn't find rt core plugin md: " + registry.getMafMetadataFile().getAbsolutePath()));
	}

	@Test
	public void metadataIsReadFromAPluginFolder() throws Exception {
		File plugins = folder("metadata-plugins", "scanner/plugin.xml", PLUGIN_XML);
		// The URI names the plugin's folder, not its plugin.xml.
		ICordovaPlugin plugin = runtime.getCordovaPluginMetadata(new File(plugins, "scanner").toURI());
		assertEquals("com.example.scanner Scanner Scans barcodes 1.4.2",
				plugin.getPluginId() + " " + plugin.getName() + " " + plugin.getDescription() + " " + plugin.getVersion());
		assertEquals(Platform.android, plugin.getPlatforms().get(0).getPlatform());
		assertEquals(List.of("android.permission.CAMERA"),
				((CordovaPlugin.CordovaPlatform) plugin.getPlatforms().get(0)).getPermissionNames());
		assertEquals(Platform.ios, plugin.getPlatforms().get(1).getPlatform());
		assertTrue(plugin.supportsPlatform(Platform.ios));
		// The parent folder holds no plugin.xml of its own, so no metadata is found.
		assertNull(runtime.getCordovaPluginMetadata(plugins.toURI()));
		assertNull(UNKNOWN_BUNDLE.getCordovaPluginMetadata(new File(plugins, "scanner").toURI()));
	}

	@Test
	public void platformResourceUrisResolveInOpenProjectsOnly() throws Exception {
		// The folder's name becomes the project name, which the platform:/resource URIs below rely
		// on.
		IProject project = Example.join(folder("MetadataProject", "plugins/scanner/plugin.xml", PLUGIN_XML));
		assertEquals("com.example.scanner",
				runtime.getCordovaPluginMetadata(URI.create("platform:/resource/MetadataProject/plugins/scanner")).getPluginId());
		// A URI that names plugin.xml itself resolves to the same plugin.
		assertEquals("com.example.scanner", runtime
				.getCordovaPluginMetadata(URI.create("platform:/resource/MetadataProject/plugins/scanner/plugin.xml")).getPluginId());
		assertNull(runtime.getCordovaPluginMetadata(URI.create("platform:/resource/MetadataProject")));
		// Only the platform:/resource form is resolved; a platform:/plugin URI gives null.
		assertNull(runtime.getCordovaPluginMetadata(URI.create("platform:/plugin/MetadataProject/plugins/scanner")));
		assertNull(runtime.getCordovaPluginMetadata(URI.create("platform:/resource/MetadataProject/plugins/none")));
		// Once the project is closed, the same URI that resolved above gives null.
		project.close(null);
		assertNull(runtime.getCordovaPluginMetadata(URI.create("platform:/resource/MetadataProject/plugins/scanner")));
	}

	@Test
	public void pluginListGivesEachPluginWithItsPlatforms() throws Exception {
		// "iOS" is capitalized because `Platform.getPlatform` ignores case; p1 disables Android,
		// and p2 lists no platforms.
		List<ICordovaPluginInstance> plugins = runtime.getPluginsFromMafPlugins(stream("""
				<plugins>
				  <plugin id="p1" pluginId="cordova-plugin-camera" core="true">
				    <platform name="android" enabled="false"/>
				    <platform name="iOS"/>
				  </plugin>
				  <plugin id="p2" pluginId="com.example.scanner" core="false" path="Project/scanner"/>
				</plugins>"""));
		assertEquals(2, plugins.size());
		ICordovaPluginInstance camera = plugins.get(0);
		assertEquals("p1 cordova-plugin-camera true", camera.getId() + " " + camera.getPluginId() + " " + camera.isCore());
		// `enabled="false"` makes the platform unsupported, while the iOS entry, which has no
		// enabled attribute, counts as supported.
		assertFalse(camera.supportsPlatform(Platform.android));
		assertTrue(camera.supportsPlatform(Platform.ios));
		assertTrue(((CordovaPlugin.CordovaPlatform) camera.getPlatforms().get(0)).getPermissionNames().isEmpty());
		ICordovaPluginInstance scanner = plugins.get(1);
		assertEquals("p2 com.example.scanner false", scanner.getId() + " " + scanner.getPluginId() + " " + scanner.isCore());
		// A plugin with no platform elements has an empty list and supports no platform.
		assertTrue(scanner.getPlatforms().isEmpty());
		assertFalse(scanner.supportsPlatform(Platform.android));
		assertNull(UNKNOWN_BUNDLE.getPluginsFromMafPlugins(stream("<plugins/>")));
	}

	@Test
	public void validationMarksEachKindOfPluginError() throws Exception {
		// The "empty" folder holds only a readme, so it has no plugin.xml.
		Example.join(folder("ValidatedPlugins", "scanner/plugin.xml", PLUGIN_XML, "empty/readme.txt", ""));
		// Expected markers: core ids the registry does not list (bad1, bad2), a path in a project
		// that does not exist (bad3) and a folder without plugin.xml (bad4), in the list's order.
		List<ValidationMarker> markers = runtime.validate(stream("""
				<plugins>
				  <plugin id="ok1" pluginId="cordova-plugin-camera" core="true"/>
				  <plugin id="ok2" pluginId="com.example.scanner" core="false" path="ValidatedPlugins/scanner"/>
				  <plugin id="bad1" pluginId="cordova-plugin-whitelist" core="true"/>
				  <plugin id="bad2" pluginId="cordova-plugin-network-information" core="true"/>
				  <plugin id="bad3" pluginId="com.example.x" core="false" path="NoSuchProject/x"/>
				  <plugin id="bad4" pluginId="com.example.y" core="false" path="ValidatedPlugins/empty"/>
				</plugins>"""));
		assertEquals(List.of("bad1", "bad2", "bad3", "bad4"), markers.stream().map(marker -> marker.getLocation().getId()).toList());
		for (ValidationMarker marker : markers) {
			assertEquals(IStatus.ERROR, marker.getErrorStatus().getSeverity());
			assertEquals(Activator.PLUGIN_ID, marker.getErrorStatus().getPlugin());
		}
		// The third marker is bad3, whose message names the missing project.
		assertTrue(markers.get(2).getErrorStatus().getMessage().contains("NoSuchProject"));

		// A list with no problems gives an empty list, not null.
		assertTrue(runtime.validate(stream("<plugins><plugin id=\"ok\" pluginId=\"cordova-plugin-camera\" core=\"true\"/></plugins>")).isEmpty());
		// A runtime folder with no metadata makes validate throw FileNotFoundException instead of
		// returning null.
		assertThrows(FileNotFoundException.class,
				() -> new Example.ExampleRuntime(folder("runtime-empty")).validate(stream("<plugins/>")));
		assertNull(UNKNOWN_BUNDLE.validate(stream("<plugins/>")));
	}
}
