/*
 * Builds an export target folder for a project from a MAF runtime's build template. createTarget
 * passes one ExportPropertiesConfiguration to the inner configurator. That configurator merges the
 * macros from its configurations and adds the target and bundle root paths. It then loads the
 * template named by the runtime POM property "exportBuildTemplateMd" and runs it with those
 * macros. IOException and CoreException failures are logged, not rethrown, so the caller gets no
 * exception from them.
 */
package oracle.eclipse.tools.maf.dt.common.project.export;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.adf.mobile.project.AbstractBuildConfigurator;
import oracle.eclipse.tools.adf.mobile.project.appgen.AbstractGenerationConfiguration;
import oracle.eclipse.tools.adf.mobile.project.appgen.BuildTemplateGenOperation;
import oracle.eclipse.tools.adf.mobile.project.appgen.metadata.BuildTemplate;
import oracle.eclipse.tools.adf.mobile.project.appgen.util.LoadUtil;
import oracle.eclipse.tools.adf.mobile.runtime.IMafExportBuildConfigurator;
import oracle.eclipse.tools.adf.mobile.runtime.MafRuntimePomMetadata;
import oracle.eclipse.tools.adf.mobile.runtime.extension.IMafRuntime;
import oracle.eclipse.tools.adf.mobile.util.FileUtil;
import oracle.eclipse.tools.maf.dt.common.Activator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * MAF 2.0 implementation for <code>IMafExportBuildConfigurator</code>.
 * 
 */
public class MAF20ExportBuildConfigurator implements IMafExportBuildConfigurator
{
  private IMafRuntime mafRuntime;
  
  public MAF20ExportBuildConfigurator(IMafRuntime mafRuntime) 
  {
    this.mafRuntime = mafRuntime;
  }

  public void createTarget(IProject project, IFolder targetFolder) 
  {
    List<AbstractGenerationConfiguration> configurations = new ArrayList<AbstractGenerationConfiguration>();
    ExportBuildConfigurator configurator = new ExportBuildConfigurator(project, mafRuntime, targetFolder);
    //also add the ExportPropertiesConfiguration() to provide some required macros          
    configurations.add(new ExportPropertiesConfiguration(mafRuntime));
    // The configurations must be set before createTarget, because createTarget reads them back to
    // collect macros.
    configurator.setConfigurations(configurations);
    configurator.createTarget();
  }
  
  /**
   * The actual export configurator.
   * 
   */
  private static class ExportBuildConfigurator extends AbstractBuildConfigurator
  {
    private IMafRuntime runtime;
    private IFolder targetFolder;

    public ExportBuildConfigurator(IProject project, IMafRuntime runtime, IFolder targetFolder) 
    {
      super(project);
      this.runtime = runtime;
      this.targetFolder = targetFolder;
    }

    public void createTarget() 
    {
      Map<String, String> macros = new HashMap<String, String>();
      // On duplicate keys, putAll lets a later configuration override an earlier one. The two path
      // macros added below then override any configuration value that uses the same key.
      for (AbstractGenerationConfiguration configuration : getConfigurations())
      {
        macros.putAll(configuration.getMacros());
      }
      // The template and its files are resolved inside the bundle whose id the runtime reports.
      Bundle bundle = Platform.getBundle(runtime.getRtBundleId());
      try
      {
        // toOSString gives the target folder's file system location with platform separators.
        macros.put("oepe.maf.buildtemplate.targetRoot", targetFolder.getLocation().toOSString());
        // An IOException from locating the template directory is caught by the outer handler, so
        // the template is never loaded or run.
        macros.put("oepe.maf.buildtemplate.bundleRoot", FileUtil.getTemplateDirectory(bundle, new Path("/")).getAbsolutePath());

        try
        {
          MafRuntimePomMetadata pomMetadata = runtime.getRuntimePomMetadata();
          // The property value is used as a path inside the bundle to the build template metadata.
          String property = pomMetadata.getProperty("exportBuildTemplateMd");
          BuildTemplate buildTemplate = LoadUtil.loadBuildTemplate(bundle, new Path(property));
          // Generation runs with the merged macro map, including the two path macros added above.
          new BuildTemplateGenOperation(buildTemplate, macros).execute();   
        }
        catch (IOException e)
        {
          Activator.log(e);
        }
        catch (CoreException e)
        {
          Activator.log(e);
        }
      }
      catch (IOException e)
      {
        Activator.log(e);
      }
    }

    /**
     * Delegates unchanged to the base class, and createTarget reads the list back through
     * getConfigurations.
     */
    @Override
    public void setConfigurations(List<AbstractGenerationConfiguration> configurations) 
    {
      super.setConfigurations(configurations);
    } 
  }
}
