// Stand-in for the IDE tooling's template generator, which cannot be had.
package oracle.eclipse.tools.adf.mobile.project.appgen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Map;

import oracle.eclipse.tools.adf.mobile.project.appgen.metadata.BuildTemplate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class BuildTemplateGenOperation {
	private final BuildTemplate template;
	private final Map<String, String> macros;

	public BuildTemplateGenOperation(BuildTemplate template, Map<String, String> macros) {
		this.template = template;
		this.macros = macros;
	}

	public static String createListString(Collection<String> items) {
		return String.join(",", items);
	}

	/**
	 * Writes each entry's source to its target, with the macros put in both paths and the text.
	 */
	public void execute() throws CoreException {
		for (BuildTemplate.Entry entry : template.getEntries()) {
			Path target = Paths.get(substitute(entry.getTarget()));
			try {
				String text = substitute(Files.readString(Paths.get(substitute(entry.getSource()))));
				Files.createDirectories(target.toAbsolutePath().getParent());
				Files.writeString(target, text);
			} catch (IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, "oracle.eclipse.tools.maf.dt.stubs",
						"Could not write " + target, e));
			}
		}
	}

	private String substitute(String text) {
		for (Map.Entry<String, String> macro : macros.entrySet()) {
			if (macro.getValue() != null) {
				text = text.replace("${" + macro.getKey() + "}", macro.getValue());
			}
		}
		return text;
	}
}
