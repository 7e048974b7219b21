package oracle.eclipse.tools.maf.dt.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import oracle.eclipse.tools.adf.mobile.runtime.extension.MafRuntimeExtensionManager;

import org.junit.BeforeClass;

/**
 * Starts Eclipse once for all the tests, as the example does, with the example's runtime on the
 * sample runtime folder of stubs/.
 */
public abstract class EclipseTestCase {
	protected static File dir;
	protected static Example.ExampleRuntime runtime;

	@BeforeClass
	public static void startEclipse() throws Exception {
		if (dir == null) {
			dir = Files.createTempDirectory("maf-dt").toFile();
			Example.start(new File(dir, "workspace"));
			runtime = new Example.ExampleRuntime(new File("stubs/runtime"));
			MafRuntimeExtensionManager.INSTANCE.register(runtime);
		}
	}

	/**
	 * A new folder of that name holding the files given as path, text, path, text...
	 */
	protected static File folder(String name, String... pathsAndTexts) throws IOException {
		File folder = new File(dir, name);
		folder.mkdirs();
		for (int i = 0; i < pathsAndTexts.length; i += 2) {
			File file = new File(folder, pathsAndTexts[i]);
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), pathsAndTexts[i + 1]);
		}
		return folder;
	}

	protected static String log() throws IOException {
		return Files.readString(new File(dir, "workspace/.metadata/.log").toPath());
	}
}
