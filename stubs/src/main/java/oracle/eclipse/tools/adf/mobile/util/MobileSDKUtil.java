// Stand-in for the IDE tooling's mobile SDK helpers, which cannot be had.
package oracle.eclipse.tools.adf.mobile.util;

import java.io.File;

public class MobileSDKUtil {
	/**
	 * The debug keystore the Android tools create in the user's home.
	 */
	public static String createDefaultPathToAndroidKeyStore() {
		return new File(System.getProperty("user.home"), ".android/debug.keystore").getPath();
	}
}
