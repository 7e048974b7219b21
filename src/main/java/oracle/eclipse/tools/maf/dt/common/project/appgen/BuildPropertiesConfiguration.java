/*
 * Supplies the macro name/value map used to fill a build properties template for a mobile target.
 * getMacros rebuilds the whole map on each call through init and initMacros. The values come from
 * the target's SDK and platform, the runtime registered for the target, the workspace assembly
 * project's runtime version, the system user name and fixed keystore defaults. The app id, set
 * fluently through setAppId before getMacros, drives both the package value and its
 * slash-separated source path. A CoreException while building is logged rather than thrown, so the
 * map can come back partly filled.
 */
package oracle.eclipse.tools.maf.dt.common.project.appgen;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import oracle.eclipse.tools.adf.dtrt.oepemetadata.OEPEMetadataUtil;
import oracle.eclipse.tools.adf.mobile.project.appgen.AbstractGenerationConfiguration;
import oracle.eclipse.tools.adf.mobile.project.creation.SkinVersionSelector;
import oracle.eclipse.tools.adf.mobile.project.model.adfmf_targets.AndroidSdkConfiguration;
import oracle.eclipse.tools.adf.mobile.project.model.adfmf_targets.Platform;
import oracle.eclipse.tools.adf.mobile.project.model.adfmf_targets.SDK;
import oracle.eclipse.tools.adf.mobile.project.model.adfmf_targets.SDKConfiguration;
import oracle.eclipse.tools.adf.mobile.project.model.adfmf_targets.Target;
import oracle.eclipse.tools.adf.mobile.runtime.extension.IMafRuntime;
import oracle.eclipse.tools.adf.mobile.runtime.extension.MafRuntimeExtensionManager;
import oracle.eclipse.tools.adf.mobile.util.FileUtil;
import oracle.eclipse.tools.adf.mobile.util.MobileSDKUtil;
import oracle.eclipse.tools.maf.dt.common.Activator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * This class provides replacement values for the template
 * build properties file
 */
public class BuildPropertiesConfiguration extends AbstractGenerationConfiguration {

    /**
     * These keystore and alias defaults go into the map unchanged for every target; only the
     * keystore path can vary.
     */
    private static final String DEFAULT_ANDROID_KEYSTORE_PASSWORD = "android";

    private static final String DEFAULT_ANDROID_KEYSTORE_ALIAS_PASSWORD =
        "android";

    private static final String USER_NAME_SYSTEM_PROPERTY_KEY = "user.name";

    private static final String DEFAULT_ANDROID_DEBUG_KEY_ALIAS =
        "androiddebugkey";

    // Values for key value pairs in the ant properties file
    private static final String KEY_ADF_ANDROID_SRC_PATH =
        "adfAndroidSrcPathValue";
    private static final String KEY_SDK_DIR_VALUE = "sdkDirValue";
    private static final String KEY_KEY_STORE_PASSWORD_VALUE =
        "keyStorePasswordValue";
    private static final String KEY_KEY_ALIAS_PASSWORD_VALUE =
        "keyAliasPasswordValue";
    private static final String KEY_KEY_ALIAS_VALUE = "keyAliasValue";
    private static final String KEY_KEY_STORE_PATH = "keyStorePath";
    private static final String KEY_ANDROID_TARGET_VERSION =
        "androidTargetVersionValue";
    private static final String KEY_ADF_RT_RUNTIME_ROOT =
        "adfRtRuntimeRootValue";
    private static final String KEY_ADF_RT_ZIP = "adfRtZip";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_APP_NAME_LITERAL = "appNameLiteral";
    private static final String KEY_VAR_APP_PACKAGE_VALUE =
        "varAppPackageValue";
    
    private static final String KEY_MOBILEALTA_VERSION =
        "mobileAltaVersion";
    
    private static final String KEY_MOBILEFUSIONFX_VERSION =
        "mobileFusionFxVersion";

    /**
     * isAndroidTemplate and isIOSTemplate compare templateId exactly with these ids, so any other
     * id matches neither; initMacros fills the same entries whichever template is used.
     */
    public final static String ANDROID_TEMPLATE_ID =
        "oracle.eclipse.tools.adf.mobile.template.android.buildProperties.v13";

    public final static String IOS_TEMPLATE_ID =
        "oracle.eclipse.tools.adf.mobile.template.ios.buildProperties.v13";

    private String templateId;

    private Target target;

    /**
     * Used when setAppId is never called; it becomes the package macro and, with dots turned into
     * slashes, the source path macro.
     */
    private String appId = "oracle.eclipse.tools.adfmf.adf2";

    /**
     * Null until the first getMacros call; each call replaces it with a new map.
     */
    private Map<String, String> macros;

    private String assemblyProjectName;

    public BuildPropertiesConfiguration(String assemblyProjectName,
                                        String templateId, Target target) {

        this.assemblyProjectName = assemblyProjectName;

        this.templateId = templateId;

        this.target = target;

    }

    protected boolean isAndroidTemplate() {

        return ANDROID_TEMPLATE_ID.equals(this.templateId);
    }

    protected boolean isIOSTemplate() {
        return IOS_TEMPLATE_ID.equals(this.templateId);
    }

    public String getAppId() {

        return this.appId;
    }

    /**
     * Returns this so the app id can be chained after construction; only getMacros calls made
     * afterwards see the new value.
     */
    public BuildPropertiesConfiguration setAppId(String appId) {

        this.appId = appId;
        
        return this;
    }

    /**
     * A CoreException is logged and the map is returned as filled up to the failing entry. For
     * example, a null zip root path leaves only the app name and user name entries. The
     * AssertionError from getRtRuntimeRoot is not caught and reaches the caller.
     */
    @Override
    public Map<String, String> getMacros() {

        try {
            init();
        } catch (CoreException e) {
            Activator.log(e);
        }

        return macros;
    }

    protected void init() throws CoreException {

        initMacros();
    }

    private void initMacros() throws CoreException, AssertionError {

        // The order matters on failure: entries put before a throwing getter stay in the map that
        // getMacros returns.
        macros = new HashMap<String, String>();

        macros.put(KEY_APP_NAME_LITERAL, this.assemblyProjectName);
        // System.getProperty gives null when user.name is unset, and HashMap stores that null as
        // the value.
        macros.put(KEY_USER_NAME, System.getProperty(USER_NAME_SYSTEM_PROPERTY_KEY));
        macros.put(KEY_ADF_RT_ZIP, getRuntimeZipPath());
        macros.put(KEY_ADF_RT_RUNTIME_ROOT, getRtRuntimeRoot());
        macros.put(KEY_ANDROID_TARGET_VERSION, getAndroidTargetVersion());
        macros.put(KEY_KEY_STORE_PATH, getAndroidKeyStore());
        macros.put(KEY_KEY_ALIAS_VALUE, DEFAULT_ANDROID_DEBUG_KEY_ALIAS);
        macros.put(KEY_KEY_ALIAS_PASSWORD_VALUE, DEFAULT_ANDROID_KEYSTORE_ALIAS_PASSWORD);
        macros.put(KEY_KEY_STORE_PASSWORD_VALUE, DEFAULT_ANDROID_KEYSTORE_PASSWORD);
        macros.put(KEY_SDK_DIR_VALUE, getSDKRoot());
        // For example, app id "com.example.app" gives the source path "com/example/app".
        macros.put(KEY_ADF_ANDROID_SRC_PATH,
                   this.getAppId().replace('.', '/'));
        macros.put(KEY_VAR_APP_PACKAGE_VALUE, this.getAppId());
        
        // Skin versions matching the assembly project's runtime version
        macros.put(KEY_MOBILEALTA_VERSION, getSkinVersion("mobileAlta"));
        macros.put(KEY_MOBILEFUSIONFX_VERSION, getSkinVersion("mobileFusionFx"));

    }

    /**
     * Resolves the assembly project's runtime version again for each skin family, so the two skin
     * entries each read the project metadata.
     */
    private String getSkinVersion(String skinFamily) {
        String runtimeVersion = getRuntimeVersion(assemblyProjectName);
        
        return SkinVersionSelector.getSkinVersion(runtimeVersion, skinFamily);
    }

    /**
     * getProject returns a handle by name whether or not the project exists in the workspace.
     */
    private String getRuntimeVersion(String assemblyProjectName) {
        // Look up the assembly project in the workspace
        IProject assemblyProject = ResourcesPlugin.getWorkspace().getRoot().getProject(assemblyProjectName);
        
        return OEPEMetadataUtil.getMobileRuntimeVersion(assemblyProject);
    }

    /**
     * new File(URI) needs an absolute file: URI, so the SDK location must be of that form; the
     * result is converted to a portable absolute path.
     */
    private String getSDKRoot() {
        SDK sdk = this.target.getSdk();
        URI location = sdk.getLocation();
        File locationFile = new File(location);
        return FileUtil.getPortableAbsPath(locationFile);
    }

    private String getAndroidKeyStore() {

        // Starts from the default keystore path and replaces it only when the SDK configuration is
        // an Android one with a non-null keystore location.
        File androidKeyStore =
            new File(MobileSDKUtil.createDefaultPathToAndroidKeyStore());

        // See if user has default keystore location set
        SDKConfiguration configuration = this.target.getSdk().getConfiguration();

        if (configuration instanceof AndroidSdkConfiguration) {
            URI keyStoreLocation =
                ((AndroidSdkConfiguration)configuration).getKeyStoreLocation();

            if (keyStoreLocation != null) {
                androidKeyStore = new File(keyStoreLocation);
            }

        }

        // The keystore path is double-quoted, unlike the SDK and runtime paths.
        return FileUtil.doubleQuote(FileUtil.getPortableAbsPath(androidKeyStore));
    }

    private String getAndroidTargetVersion() {

        // Kept when the target has no platform or the platform has no version.
        String androidTargetVersion = "android-17"; // fallback, shouldn't occur

        Platform platform = this.target.getPlatform();

        if (platform != null) {
            Version version = platform.getVersion();
            if (version != null) {
                // Only the major version is kept; for example, platform version 19.0.0 gives
                // "android-19".
                androidTargetVersion =
                        String.format("android-%d", version.getMajor());
            }
        }

        return androidTargetVersion;

    }

    /**
     * Needs a runtime registered for the target; without one an AssertionError is thrown, which
     * getMacros does not catch.
     */
    private String getRtRuntimeRoot() throws AssertionError {

        IMafRuntime runtime =
            MafRuntimeExtensionManager.INSTANCE.getRuntime(this.target);

        if (runtime != null) {
            return runtime.getRtRuntimeRoot();
        } else {
            // This should never happen
            throw new AssertionError();
        }

    }

    /**
     * A null zip root path is turned into an IOException, so it is wrapped into an ERROR
     * CoreException just like an IOException from getRtZipRootPath.
     */
    private String getRuntimeZipPath() throws CoreException {

        File zipLocation = null;

        IMafRuntime runtime =
            MafRuntimeExtensionManager.INSTANCE.getRuntime(this.target);

        try {
            String rtZipRootPath = runtime.getRtZipRootPath();
            if (rtZipRootPath == null) {
                throw new IOException("Zip root path is null.");
            }
            zipLocation = new File(rtZipRootPath);
        } catch (IOException e) {
            throw new CoreException(new Status(IStatus.ERROR,
                                               Activator.PLUGIN_ID,
                                               "Problem getting zip root path: ",
                                               e));
        }

        return FileUtil.getPortableAbsPath(zipLocation);

    }

}
