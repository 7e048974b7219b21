/*
 * Supplies the two runtime macros that an export build template needs: the runtime zip root as a
 * portable absolute path and the runtime root. Each getMacros call rebuilds the map from the
 * runtime. A CoreException raised while building is logged, and the map is returned anyway.
 */
package oracle.eclipse.tools.maf.dt.common.project.export;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import oracle.eclipse.tools.adf.mobile.project.appgen.AbstractGenerationConfiguration;
import oracle.eclipse.tools.adf.mobile.runtime.extension.IMafRuntime;
import oracle.eclipse.tools.adf.mobile.util.FileUtil;
import oracle.eclipse.tools.maf.dt.common.Activator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ExportPropertiesConfiguration extends AbstractGenerationConfiguration
{
  private static final String KEY_ADF_RT_ZIP = "adfRtZip";
  private static final String KEY_ADF_RT_RUNTIME_ROOT = "adfRtRuntimeRootValue";

  private IMafRuntime runtime;
  /**
   * Replaced by a new map on every getMacros call and stays null until the first call.
   */
  private Map<String, String> macros;
  
  public ExportPropertiesConfiguration(IMafRuntime runtime) 
  {
    this.runtime = runtime;
  }

  @Override
  public Map<String, String> getMacros() 
  {
    try 
    {
      init();
    } 
    catch (CoreException e) 
    {
      Activator.log(e);
    }
    return macros;
  }

  protected void init() throws CoreException 
  {
    initMacros();
  }
  
  private void initMacros() throws CoreException, AssertionError
  {
    // The new map is assigned before any lookup, so a failed zip path lookup leaves getMacros
    // returning an empty map rather than the previous one.
    macros = new HashMap<String, String>();
    macros.put(KEY_ADF_RT_ZIP, getRuntimeZipPath());
    macros.put(KEY_ADF_RT_RUNTIME_ROOT, getRtRuntimeRoot());
  }
  
  /**
   * @return root of runtime
   */
  private String getRtRuntimeRoot() throws AssertionError
  {
    if (this.runtime != null)
    {
      return this.runtime.getRtRuntimeRoot();
    }
    throw new AssertionError();
  }

  private String getRuntimeZipPath() throws CoreException
  {
    File zipLocation = null;

    try
    {
      final String rtZipRootPath = this.runtime.getRtZipRootPath();

      // A null path is turned into an IOException, so a null value and an IOException from the
      // runtime both become the same CoreException with ERROR status.
      if (rtZipRootPath == null)
        throw new IOException("Zip root path is null.");

      zipLocation = new File(rtZipRootPath);
    }
    catch (IOException e)
    {
      throw new CoreException(new Status(IStatus.ERROR, Activator.PLUGIN_ID,
        "Problem getting zip root path: ", e));
    }

    return FileUtil.getPortableAbsPath(zipLocation);
  }
}
