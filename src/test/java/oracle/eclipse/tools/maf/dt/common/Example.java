/*
 * Runs the bundle outside the IDE as a command-line tool. `main` starts Equinox through Atomos in
 * the given workspace, registers an `ExampleRuntime` on the given folder and, if it is valid,
 * passes one command to `run`; it then saves the workspace and stops the framework. The tests
 * reuse `start`, `join` and `ExampleRuntime` directly. The framework must run before any workspace
 * or registry call, and a command that reads projects joins their folders first, so that
 * platform:/resource paths and project names resolve.
 */
package oracle.eclipse.tools.maf.dt.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

import oracle.eclipse.tools.adf.dtrt.maf.ICordovaPlugin;
import oracle.eclipse.tools.adf.dtrt.maf.ICordovaPluginInstance;
import oracle.eclipse.tools.adf.dtrt.maf.ICoreCordovaPlugin;
import oracle.eclipse.tools.adf.dtrt.maf.ICoreCordovaPluginRegistry;
import oracle.eclipse.tools.adf.dtrt.maf.ValidationMarker;
import oracle.eclipse.tools.adf.mobile.project.model.adfmf_targets.AndroidSdkConfiguration;
import oracle.eclipse.tools.adf.mobile.project.model.adfmf_targets.Platform;
import oracle.eclipse.tools.adf.mobile.project.model.adfmf_targets.SDK;
import oracle.eclipse.tools.adf.mobile.project.model.adfmf_targets.SDKConfiguration;
import oracle.eclipse.tools.adf.mobile.project.model.adfmf_targets.Target;
import oracle.eclipse.tools.adf.mobile.runtime.MafRuntimePomMetadata;
import oracle.eclipse.tools.adf.mobile.runtime.extension.IMafRuntime;
import oracle.eclipse.tools.adf.mobile.runtime.extension.MafRuntimeExtensionManager;
import oracle.eclipse.tools.maf.dt.common.cordova.CordovaPlugin;
import oracle.eclipse.tools.maf.dt.common.project.appgen.BuildPropertiesConfiguration;
import oracle.eclipse.tools.maf.dt.common.project.appgen.ConfigureFarsOverrideConfiguration;
import oracle.eclipse.tools.maf.dt.common.project.export.ExportPropertiesConfiguration;
import oracle.eclipse.tools.maf.dt.common.project.export.MAF20ExportBuildConfigurator;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.Version;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * The example, as the host joins this bundle: starts Eclipse (Equinox through Atomos) in a
 * workspace, registers a runtime on a runtime folder, joins project folders to the workspace and
 * runs one command:
 *
 * <pre>
 * mvn -q test-compile exec:java -Dexec.args="&lt;workspace&gt; &lt;runtime folder&gt; &lt;command&gt; &lt;args&gt;"
 * </pre>
 */
public class Example {
	/**
	 * The stand-in bundle, which also stands in for the mobile runtime bundle.
	 */
	public static final String RUNTIME_BUNDLE_ID = "oracle.eclipse.tools.maf.dt.stubs";

	/**
	 * Root folder name under the runtime folder; the tests expect it in adfRtRuntimeRootValue and
	 * as the parent of CordovaPlugins.
	 */
	public static final String RUNTIME_ROOT = "Runtime";

	/**
	 * Printed when fewer than three arguments are given or the command is unknown.
	 */
	private static final String USAGE = "arguments: <workspace> <runtime folder> <command> <args>, the command one of\n"
			+ "  registry\n  metadata <uri> [project folder...]\n  plugins <file>\n"
			+ "  validate <file> [project folder...]\n"
			+ "  build-properties <assembly folder> <android|ios> <sdk folder> <platform version> [keystore] [project folder...]\n"
			+ "  fars <assembly folder> [project folder...]\n  export-properties\n  export <project folder> <folder name>";

	/**
	 * The host's runtime: its bundle is the stand-in bundle and its zip root the runtime folder.
	 */
	public static class ExampleRuntime extends AbstractMafRuntime {
		/**
		 * The runtime folder, returned as the zip root path.
		 */
		private final File folder;

		public ExampleRuntime(File folder) {
			this.folder = folder;
			// A missing or non-directory folder leaves an ERROR status, so `isValid` is false and
			// `main` prints the message instead of running a command.
			if (!folder.isDirectory()) {
				setValidationStatus(new Status(IStatus.ERROR, Activator.PLUGIN_ID, "There is no runtime folder " + folder));
			}
		}

		@Override
		public String getRtBundleId() {
			// Every instance reports this bundle unless a subclass overrides it, as the tests do
			// for an unknown bundle.
			return RUNTIME_BUNDLE_ID;
		}

		@Override
		public String getRtZipRootPath() throws IOException {
			// Absolute, so macros such as adfRtZip hold a full path; for stubs/runtime, for
			// example, this is that folder's absolute path.
			return folder.getAbsolutePath();
		}

		@Override
		public String getRtRuntimeRoot() {
			return RUNTIME_ROOT;
		}

		@Override
		public MafRuntimePomMetadata getRuntimePomMetadata() {
			// Reads runtime.properties from the bundle; on an IOException it logs and goes on with
			// whatever was loaded, possibly nothing.
			Properties properties = new Properties();
			try (InputStream in = IMafRuntime.Util.getBundle(RUNTIME_BUNDLE_ID).getEntry("runtime.properties").openStream()) {
				properties.load(in);
			} catch (IOException e) {
				Activator.log(e);
			}
			return new MafRuntimePomMetadata(properties);
		}
	}

	/**
	 * Starts Eclipse with every bundle on the class path and its workspace in that folder.
	 */
	public static Framework start(File workspace) throws BundleException {
		// The workspace folder holds both the instance area and, under .metadata/.framework, the
		// framework's storage, which is cleaned the first time the framework is initialized.
		Map<String, String> config = new HashMap<>();
		config.put("osgi.instance.area", workspace.getAbsolutePath());
		config.put("org.osgi.framework.storage", new File(workspace, ".metadata/.framework").getAbsolutePath());
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		// The bundles are started here, as the IDE's launcher orders them: declarative services
		// first, then each bundle after the bundles it is wired to.
		config.put("atomos.content.start", "false");
		// Atomos installs every bundle found on the class path.
		Framework framework = Atomos.newAtomos().newFramework(config);
		framework.start();
		// Resolving all bundles first gives each one a wiring, which `startAfterProviders`
		// follows.
		framework.adapt(FrameworkWiring.class).resolveBundles(null);
		List<Bundle> bundles = new ArrayList<>(Arrays.asList(framework.getBundleContext().getBundles()));
		// false sorts before true, so org.apache.felix.scr comes first; the sort is stable, so the
		// other bundles keep their order.
		bundles.sort(Comparator.comparing(bundle -> !"org.apache.felix.scr".equals(bundle.getSymbolicName())));
		Set<Bundle> started = new HashSet<>();
		for (Bundle bundle : bundles) {
			// Each call starts a bundle only after the bundles it is wired to.
			startAfterProviders(bundle, started);
		}
		return framework;
	}

	/**
	 * The bundle is added to `started` before its providers are visited, so a wiring cycle or a
	 * provider shared by many bundles is handled only once.
	 */
	private static void startAfterProviders(Bundle bundle, Set<Bundle> started) throws BundleException {
		if (started.add(bundle)) {
			BundleWiring wiring = bundle.adapt(BundleWiring.class);
			// A bundle that did not resolve has no wiring and is treated as having no providers.
			for (BundleWire wire : wiring == null ? List.<BundleWire> of() : wiring.getRequiredWires(null)) {
				startAfterProviders(wire.getProvider().getBundle(), started);
			}
			// Fragments are not started on their own, so only bundles without a Fragment-Host
			// header are started.
			if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
				bundle.start();
			}
		}
	}

	/**
	 * Joins the folder to the workspace as a project named after it, open and refreshed.
	 */
	public static IProject join(File folder) throws CoreException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// The project is named after the folder's last path element. If a project of that name
		// already exists it is reused, along with its original location.
		IProject project = workspace.getRoot().getProject(folder.getName());
		if (!project.exists()) {
			IProjectDescription description = workspace.newProjectDescription(project.getName());
			description.setLocation(new Path(folder.getAbsolutePath()));
			project.create(description, null);
		}
		project.open(null);
		// The refresh makes files that were written to disk before the join visible to the
		// workspace.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		return project;
	}

	public static void main(String[] args) throws Exception {
		// Exits with status 2 after printing the usage.
		if (args.length < 3) {
			System.out.println(USAGE);
			System.exit(2);
		}
		// The framework must be running before the runtime is registered or the workspace is used.
		Framework framework = start(new File(args[0]));
		try {
			ExampleRuntime runtime = new ExampleRuntime(new File(args[1]));
			// Registration sets which runtime the build-properties macros draw on;
			// `GenerationJobsTest` swaps it to show this.
			MafRuntimeExtensionManager.INSTANCE.register(runtime);
			if (!runtime.isValid()) {
				System.out.println("The runtime is not valid: " + runtime.getValidationStatus().getMessage());
			} else {
				// Everything after the command is passed as that command's arguments.
				run(runtime, args[2], Arrays.asList(args).subList(3, args.length));
				// Saving keeps the projects joined during this run in the workspace.
				ResourcesPlugin.getWorkspace().save(true, null);
			}
		} finally {
			// `waitForStop(0)` waits without a time limit.
			framework.stop();
			framework.waitForStop(0);
		}
		// Reached only when no exception escaped, so a failure does not exit with 0.
		System.exit(0);
	}

	private static void run(AbstractMafRuntime runtime, String command, List<String> args) throws Exception {
		switch (command) {
		case "registry" -> {
			ICoreCordovaPluginRegistry registry = runtime.getCorePluginRegistry();
			for (ICoreCordovaPlugin plugin : registry.getPlugins()) {
				System.out.println(plugin.getSyntheticId() + " " + plugin.getPluginId() + " \"" + plugin.getName() + "\" "
						+ plugin.getVersion() + (plugin.getEnabledByDefault() ? " enabled by default" : ""));
			}
			// TreeMap and TreeSet sort the methods and their plugin ids so the output is the same
			// on every run.
			new TreeMap<>(registry.getDeviceFeaturePluginIdMap())
					.forEach((method, ids) -> System.out.println(method + " -> " + new TreeSet<>(ids)));
		}
		case "metadata" -> {
			// Arguments after the URI are project folders, joined first so platform:/resource URIs
			// can resolve.
			joinAll(args.subList(1, args.size()));
			ICordovaPlugin plugin = runtime.getCordovaPluginMetadata(URI.create(args.get(0)));
			if (plugin == null) {
				System.out.println("No plugin metadata at " + args.get(0));
				return;
			}
			System.out.println(plugin.getPluginId() + " \"" + plugin.getName() + "\" " + plugin.getVersion() + ": "
					+ plugin.getDescription());
			for (ICordovaPlugin.IPlatform platform : plugin.getPlatforms()) {
				// Permission names are read only from the `CordovaPlugin.CordovaPlatform`
				// implementation, hence the cast.
				System.out.println("  " + platform.getPlatform() + " permissions "
						+ ((CordovaPlugin.CordovaPlatform) platform).getPermissionNames());
			}
		}
		case "plugins" -> {
			List<ICordovaPluginInstance> plugins;
			// The file is closed before printing; a null result means the list could not be read
			// and the cause is in the log.
			try (InputStream in = new FileInputStream(args.get(0))) {
				plugins = runtime.getPluginsFromMafPlugins(in);
			}
			if (plugins == null) {
				System.out.println("The plugin list could not be read: see the workspace's .metadata/.log");
				return;
			}
			for (ICordovaPluginInstance plugin : plugins) {
				System.out.println(plugin.getId() + " " + plugin.getPluginId() + (plugin.isCore() ? " core" : ""));
				for (ICordovaPlugin.IPlatform platform : plugin.getPlatforms()) {
					System.out.println("  " + platform.getPlatform() + (platform.isEnabled() ? " enabled" : " disabled"));
				}
			}
		}
		case "validate" -> {
			// Project folders are joined before validating so that plugin paths inside them can be
			// found.
			joinAll(args.subList(1, args.size()));
			List<ValidationMarker> markers;
			try (InputStream in = new FileInputStream(args.get(0))) {
				markers = runtime.validate(in);
			}
			if (markers == null) {
				System.out.println("The plugin list could not be validated: see the workspace's .metadata/.log");
				return;
			}
			if (markers.isEmpty()) {
				System.out.println("No problems");
			}
			for (ValidationMarker marker : markers) {
				IStatus status = marker.getErrorStatus();
				System.out.println((status.getSeverity() == IStatus.ERROR ? "ERROR " : "WARNING ")
						+ marker.getLocation().getId() + ": " + status.getMessage());
			}
		}
		case "build-properties" -> {
			IProject assembly = join(new File(args.get(0)));
			// Any value other than "android" selects iOS.
			boolean android = "android".equals(args.get(1));
			// Index 4 onward: an optional keystore, then project folders.
			List<String> rest = args.subList(4, args.size());
			URI keyStore = null;
			// The first remaining argument is taken as the keystore when it is not a directory;
			// for example, "a.keystore ProjA" gives keystore a.keystore and joins ProjA.
			if (!rest.isEmpty() && !new File(rest.get(0)).isDirectory()) {
				keyStore = new File(rest.get(0)).toURI();
				rest = rest.subList(1, rest.size());
			}
			joinAll(rest);
			// The keystore is used only for Android; iOS gets a plain configuration.
			SDKConfiguration configuration = android ? new AndroidSdkConfiguration(keyStore) : new SDKConfiguration();
			// The version is parsed in OSGi form, for example "19.1.0".
			Target target = new Target(new SDK(new File(args.get(2)).toURI(), configuration),
					new Platform(Version.parseVersion(args.get(3))));
			print(new BuildPropertiesConfiguration(assembly.getName(), android ? BuildPropertiesConfiguration.ANDROID_TEMPLATE_ID
					: BuildPropertiesConfiguration.IOS_TEMPLATE_ID, target).getMacros());
		}
		case "fars" -> {
			IProject assembly = join(new File(args.get(0)));
			joinAll(args.subList(1, args.size()));
			print(new ConfigureFarsOverrideConfiguration(assembly).getMacros());
		}
		case "export-properties" -> print(new ExportPropertiesConfiguration(runtime).getMacros());
		case "export" -> {
			IProject project = join(new File(args.get(0)));
			// The folder, named by the second argument, is inside the project and need not exist
			// yet.
			IFolder folder = project.getFolder(args.get(1));
			new MAF20ExportBuildConfigurator(runtime).createTarget(project, folder);
			java.nio.file.Path root = folder.getLocation().toFile().toPath();
			// If the template is missing, `createTarget` writes nothing, so a missing folder is
			// reported instead of walked.
			if (!Files.isDirectory(root)) {
				System.out.println("Nothing was generated: see the workspace's .metadata/.log");
				return;
			}
			try (Stream<java.nio.file.Path> files = Files.walk(root)) {
				// Regular files are printed in sorted path order so the output is the same on
				// every run.
				for (java.nio.file.Path file : files.filter(Files::isRegularFile).sorted().toList()) {
					System.out.println("== " + file);
					System.out.println(Files.readString(file));
				}
			}
		}
		default -> System.out.println(USAGE);
		}
	}

	private static void joinAll(List<String> folders) throws CoreException {
		for (String folder : folders) {
			join(new File(folder));
		}
	}

	private static void print(Map<String, String> macros) {
		// Macros are printed sorted by name.
		new TreeMap<>(macros).forEach((name, value) -> System.out.println(name + "=" + value));
	}
}
