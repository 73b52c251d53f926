/*
 * Reads the calling app's own version code through the package manager, and falls back to zero
 * when its package isn't found.
 */
package com.ixvitec.icare.app.util.update;

import android.content.Context;
import android.content.pm.PackageManager;

public final class DeviceUtil {

	/** The installed app's versionCode, 0 if it can't be read. */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
