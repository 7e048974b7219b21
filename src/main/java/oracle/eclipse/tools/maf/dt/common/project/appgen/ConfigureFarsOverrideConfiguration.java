/*
 * Builds the macro map for a build template from the assembly project's metadata. getMacros
 * recomputes everything through init, and each list is formatted by
 * BuildTemplateGenOperation.createListString. The lists are the project locations, an always-empty
 * library list, the keys of the per-project user library map, and the user library paths. Paths
 * are written with forward slashes. When the metadata cannot be loaded, the paths and property-set
 * lists are empty.
 */
package oracle.eclipse.tools.maf.dt.common.project.appgen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.adf.dtrt.oepemetadata.IMetadata;
import oracle.eclipse.tools.adf.dtrt.oepemetadata.IMobileAssembly;
import oracle.eclipse.tools.adf.dtrt.oepemetadata.OEPEMetadataUtil;
import oracle.eclipse.tools.adf.mobile.project.appgen.AbstractGenerationConfiguration;
import oracle.eclipse.tools.adf.mobile.project.appgen.BuildTemplateGenOperation;
import oracle.eclipse.tools.adf.mobile.util.MafUtil;

import org.eclipse.core.resources.IProject;

public class ConfigureFarsOverrideConfiguration extends AbstractGenerationConfiguration {
    private Map<String,String> macros;
    private IProject assemblyProject;
    
    public ConfigureFarsOverrideConfiguration(IProject assemblyProject) {
        this.assemblyProject = assemblyProject;
    }
    
    @Override
    public Map<String, String> getMacros() {
        init();
        return macros;
    }

    /**
     * Create macro/value pairs
     */
    protected void init() {
        // A fresh map on each call, so getMacros never returns entries left from an earlier call.
        macros = new HashMap<String, String>();
        
        final String PATHS_MACRO = "paths";
        Collection<String> paths = getPaths();
        macros.put(PATHS_MACRO, BuildTemplateGenOperation.createListString(paths));
        
        final String LIBRARIES_MACRO = "libraries";
        Collection<String> libraries = getLibraries();
        macros.put(LIBRARIES_MACRO, BuildTemplateGenOperation.createListString(libraries));

        final String USER_LIBRARIES_PROPERTY_SETS_MACRO = "userLibPropertySets";
        final String USER_LIBRARIES_MACRO = "userLibraries";
        
        // Read once and used twice: its keys become the property-set list and its values feed the
        // user library paths, so both macros come from the same metadata read.
        Map<String, List<String>> allProjectsUserLibs = getAllProjectsUserLibs();
        macros.put(USER_LIBRARIES_PROPERTY_SETS_MACRO, BuildTemplateGenOperation.createListString(allProjectsUserLibs.keySet()));
        
        Collection<String> userLibPaths = getUserLibPaths(allProjectsUserLibs);
        macros.put(USER_LIBRARIES_MACRO, BuildTemplateGenOperation.createListString(userLibPaths));
    }

    private Map<String, List<String>> getAllProjectsUserLibs() {
        IMetadata metadata = OEPEMetadataUtil.loadMetadata(assemblyProject);
        Map<String, List<String>> allProjectsUserLibs = Collections.emptyMap();
        if (metadata != null) {
            IMobileAssembly mobileAssembly = metadata.getMobileAssembly();
            allProjectsUserLibs = MafUtil.getAllProjectsUserLibs(mobileAssembly);
        }
        return allProjectsUserLibs;
    }

    private Collection<String> getUserLibPaths(Map<String, List<String>> allProjectsUserLibs) {
        List<String> toReturn = new ArrayList<>();
        List<String> userLibProperties = MafUtil.getUserLibProperties(allProjectsUserLibs);
        for (String libPath : userLibProperties) {
            // The regex "\\\\" matches one backslash, and each is replaced by a forward slash; for
            // example, "C:\libs\a.jar" becomes "C:/libs/a.jar".
            toReturn.add(libPath.replaceAll("\\\\", "\\/"));
        }
        return toReturn;
    }

    private List<String> getPaths() {
        List<String> paths = new ArrayList<>();
        // The assembly project (root) and dependency projects
        IMetadata metadata = OEPEMetadataUtil.loadMetadata(assemblyProject);
        if (metadata != null) {
            // The assembly project comes first, followed by each project of the mobile assembly in
            // the order getProjects returns them.
            paths.add(assemblyProject.getLocation().toOSString().replaceAll("\\\\", "\\/"));        
            for(IProject otherProject : metadata.getMobileAssembly().getProjects()) {
                paths.add(otherProject.getLocation().toOSString().replaceAll("\\\\", "\\/"));
            }
        } else {
            return paths;
        }
        return paths;
    }

    /**
     * Always empty, so the libraries macro is createListString applied to an empty collection.
     */
    private List<String> getLibraries() {
        return Collections.emptyList();
    }

}
