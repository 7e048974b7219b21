// Stand-in for the IDE tooling's API, which cannot be had: a core plugin of a runtime.
package oracle.eclipse.tools.adf.dtrt.maf;

public interface ICoreCordovaPlugin extends ICordovaPlugin {
	String getSyntheticId();

	boolean getEnabledByDefault();

	String getLabel();

	String getToolTipText();

	Object getImage();
}
