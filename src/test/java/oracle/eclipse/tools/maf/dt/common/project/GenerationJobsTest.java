/*
 * Tests the macro maps produced by the build-properties, FAR-override and export-properties
 * configurations, and the files the export build writes. All of them use the shared runtime
 * registered in `EclipseTestCase`. `BuildPropertiesConfiguration` takes no runtime argument and
 * uses the registered one instead, so one test registers its own runtime and restores the shared
 * one in a finally block. Assemblies and projects are joined to the one workspace shared by all
 * tests.
 */
package oracle.eclipse.tools.maf.dt.common.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import oracle.eclipse.tools.adf.mobile.project.model.adfmf_targets.AndroidSdkConfiguration;
import oracle.eclipse.tools.adf.mobile.project.model.adfmf_targets.Platform;
import oracle.eclipse.tools.adf.mobile.project.model.adfmf_targets.SDK;
import oracle.eclipse.tools.adf.mobile.project.model.adfmf_targets.SDKConfiguration;
import oracle.eclipse.tools.adf.mobile.project.model.adfmf_targets.Target;
import oracle.eclipse.tools.adf.mobile.runtime.MafRuntimePomMetadata;
import oracle.eclipse.tools.adf.mobile.runtime.extension.MafRuntimeExtensionManager;
import oracle.eclipse.tools.maf.dt.common.EclipseTestCase;
import oracle.eclipse.tools.maf.dt.common.Example;
import oracle.eclipse.tools.maf.dt.common.project.appgen.BuildPropertiesConfiguration;
import oracle.eclipse.tools.maf.dt.common.project.appgen.ConfigureFarsOverrideConfiguration;
import oracle.eclipse.tools.maf.dt.common.project.export.ExportPropertiesConfiguration;
import oracle.eclipse.tools.maf.dt.common.project.export.MAF20ExportBuildConfigurator;

import org.eclipse.core.resources.IProject;
import org.junit.Test;
import org.osgi.framework.Version;

/**
 * The generation jobs: the build-properties, FAR override and export macros, and the export build.
 */
public class GenerationJobsTest extends EclipseTestCase {
	/**
	 * The same absolute path that `ExampleRuntime` on stubs/runtime returns as its zip root, since
	 * both resolve against the working directory.
	 */
	private static final String ZIP_ROOT = new File("stubs/runtime").getAbsolutePath();

	/**
	 * Always uses the Android template.
	 */
	private static Map<String, String> buildProperties(String assembly, Target target) {
		return new BuildPropertiesConfiguration(assembly, BuildPropertiesConfiguration.ANDROID_TEMPLATE_ID, target).getMacros();
	}

	@Test
	public void buildPropertiesGiveTheAppsMacrosForItsTarget() throws Exception {
		// The assembly's runtimeVersion is what the alta and fusionfx versions checked below are
		// expected to come from; `BareApp`, which has no such file, gets neither.
		Example.join(folder("BuildApp", "assembly.properties", "runtimeVersion=2.1.3\n"));
		File sdk = folder("android-sdk");
		File keyStore = new File(dir, "release.keystore");
		Map<String, String> macros = buildProperties("BuildApp", new Target(
				new SDK(sdk.toURI(), new AndroidSdkConfiguration(keyStore.toURI())), new Platform(new Version(19, 1, 0))));
		assertEquals("BuildApp", macros.get("appNameLiteral"));
		assertEquals(ZIP_ROOT, macros.get("adfRtZip"));
		assertEquals("Runtime", macros.get("adfRtRuntimeRootValue"));
		// Only the major version is used: 19.1.0 gives "android-19".
		assertEquals("android-19", macros.get("androidTargetVersionValue"));
		// The keystore path is expected wrapped in double quotes.
		assertEquals('"' + keyStore.getAbsolutePath() + '"', macros.get("keyStorePath"));
		assertEquals(sdk.getAbsolutePath(), macros.get("sdkDirValue"));
		assertEquals("oracle/eclipse/tools/adfmf/adf2", macros.get("adfAndroidSrcPathValue"));
		assertEquals("1.4", macros.get("mobileAltaVersion"));
		assertEquals("1.1", macros.get("mobileFusionFxVersion"));
	}

	@Test
	public void buildPropertiesFallBackWhereTheTargetAndAssemblySayNothing() throws Exception {
		Example.join(folder("BareApp"));
		// With no keystore given, the expected path is .android/debug.keystore under the user's
		// home, also quoted.
		String defaultKeyStore = '"' + new File(System.getProperty("user.home"), ".android/debug.keystore").getAbsolutePath() + '"';
		SDK sdk = new SDK(folder("bare-sdk").toURI(), new AndroidSdkConfiguration(null));
		// A null platform is expected to fall back to "android-17".
		Map<String, String> macros = buildProperties("BareApp", new Target(sdk, null));
		assertEquals(defaultKeyStore, macros.get("keyStorePath"));
		assertEquals("android-17", macros.get("androidTargetVersionValue"));
		assertNull(macros.get("mobileAltaVersion"));
		assertNull(macros.get("mobileFusionFxVersion"));

		sdk = new SDK(folder("bare-sdk").toURI(), new SDKConfiguration());
		// A non-Android configuration and a platform with a null version also give the default
		// keystore.
		assertEquals(defaultKeyStore, buildProperties("BareApp", new Target(sdk, new Platform(null))).get("keyStorePath"));
	}

	@Test
	public void aRuntimeWithoutZipRootLogsAndLeavesPartialMacros() throws Exception {
		// A runtime whose zip root is null, used to see what the configurations do without it.
		Example.ExampleRuntime noZipRoot = new Example.ExampleRuntime(new File("stubs/runtime")) {
			@Override
			public String getRtZipRootPath() {
				return null;
			}
		};
		// Registered so that `buildProperties` uses it; the finally block restores the shared
		// runtime so later tests are not affected.
		MafRuntimeExtensionManager.INSTANCE.register(noZipRoot);
		try {
			SDK sdk = new SDK(folder("android-sdk").toURI(), new SDKConfiguration());
			// Only the app name and user name survive; all runtime-based macros are expected to be
			// missing.
			assertEquals(Map.of("appNameLiteral", "BuildApp", "userName", System.getProperty("user.name")),
					buildProperties("BuildApp", new Target(sdk, null)));
		} finally {
			MafRuntimeExtensionManager.INSTANCE.register(runtime);
		}
		assertTrue(new ExportPropertiesConfiguration(noZipRoot).getMacros().isEmpty());
		assertTrue(log().contains("Problem getting zip root path: "));
	}

	@Test
	public void farsGiveTheAssemblysPathsAndUserLibraries() throws Exception {
		// The properties file reads the doubled backslashes as single ones, so the second library
		// is C:\libs\b.jar; the expected output has forward slashes.
		IProject assembly = Example.join(folder("FarsApp", "assembly.properties",
				"projects=FarsView,FarsModel\nuserLibraries.FarsModel=/libs/a.jar,C:\\\\libs\\\\b.jar\n"));
		IProject view = Example.join(folder("FarsView"));
		IProject model = Example.join(folder("FarsModel"));
		Map<String, String> macros = new ConfigureFarsOverrideConfiguration(assembly).getMacros();
		// The assembly's location comes first, then each listed project's in the listed order,
		// joined by commas.
		assertEquals(String.join(",", assembly.getLocation().toString(), view.getLocation().toString(),
				model.getLocation().toString()), macros.get("paths"));
		assertEquals("", macros.get("libraries"));
		assertEquals("FarsModel", macros.get("userLibPropertySets"));
		assertEquals("/libs/a.jar,C:/libs/b.jar", macros.get("userLibraries"));

		IProject bare = Example.join(folder("FarsBare"));
		// An assembly with no properties file gives all four macros as empty strings, not missing.
		assertEquals(Map.of("paths", "", "libraries", "", "userLibPropertySets", "", "userLibraries", ""),
				new ConfigureFarsOverrideConfiguration(bare).getMacros());
	}

	@Test
	public void exportPropertiesGiveTheRuntimesZipAndRoot() {
		assertEquals(Map.of("adfRtZip", ZIP_ROOT, "adfRtRuntimeRootValue", "Runtime"),
				new ExportPropertiesConfiguration(runtime).getMacros());
	}

	@Test
	public void exportBuildIsGeneratedFromTheRuntimesTemplate() throws Exception {
		IProject project = Example.join(folder("ExportApp"));
		new MAF20ExportBuildConfigurator(runtime).createTarget(project, project.getFolder("export"));
		File export = new File(project.getLocation().toFile(), "export");
		String properties = Files.readString(new File(export, "build.properties").toPath());
		// Both entries are expected as whole lines ending in a newline.
		assertTrue(properties.contains("adf.rt.zip=" + ZIP_ROOT + "\n"));
		assertTrue(properties.contains("adf.rt.runtime.root=Runtime\n"));
		String buildXml = Files.readString(new File(export, "ant/build.xml").toPath());
		assertTrue(buildXml.contains("/Runtime\""));
		// No ${...} placeholder may be left in build.properties, and the runtime-root placeholder
		// may not be left in build.xml.
		assertFalse(properties.contains("${") || buildXml.contains("${adfRtRuntimeRootValue}"));
	}

	@Test
	public void exportLogsAMissingTemplateAndWritesNothing() throws Exception {
		Example.ExampleRuntime noTemplate = new Example.ExampleRuntime(new File("stubs/runtime")) {
			@Override
			public MafRuntimePomMetadata getRuntimePomMetadata() {
				Properties properties = new Properties();
				// Points the export template at a file the runtime does not have.
				properties.setProperty("exportBuildTemplateMd", "templates/none.json");
				return new MafRuntimePomMetadata(properties);
			}
		};
		IProject project = Example.join(folder("ExportNoTemplate"));
		new MAF20ExportBuildConfigurator(noTemplate).createTarget(project, project.getFolder("export"));
		// Nothing is written, not even the export folder, and the log names the missing template.
		assertFalse(new File(project.getLocation().toFile(), "export").exists());
		assertTrue(log().contains("templates/none.json"));
	}
}
