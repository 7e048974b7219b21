// Stand-in for the IDE tooling's assembly metadata API, which cannot be had.
package oracle.eclipse.tools.adf.dtrt.oepemetadata;

public interface IMetadata {
	IMobileAssembly getMobileAssembly();
}
