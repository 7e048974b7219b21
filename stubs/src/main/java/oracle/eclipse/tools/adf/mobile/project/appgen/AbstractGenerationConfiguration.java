// Stand-in for the IDE tooling's generation API, which cannot be had.
package oracle.eclipse.tools.adf.mobile.project.appgen;

import java.util.Map;

public abstract class AbstractGenerationConfiguration {
	/**
	 * Macro name -> value, put for ${name} in the templates.
	 */
	public abstract Map<String, String> getMacros();
}
