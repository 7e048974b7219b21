// Stand-in for the IDE tooling's build template model, which cannot be had. Read from JSON:
//   {"entries": [{"source": "${oepe.maf.buildtemplate.bundleRoot}/a", "target": "${oepe.maf.buildtemplate.targetRoot}/a"}]}
package oracle.eclipse.tools.adf.mobile.project.appgen.metadata;

import java.util.List;

public class BuildTemplate {
	private List<Entry> entries;

	public List<Entry> getEntries() {
		return entries;
	}

	public static class Entry {
		private String source;
		private String target;

		public String getSource() {
			return source;
		}

		public String getTarget() {
			return target;
		}
	}
}
