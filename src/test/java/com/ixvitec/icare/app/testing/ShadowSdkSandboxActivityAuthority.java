/*
 * A Robolectric shadow that answers the sandbox-activity check itself, for SDK 34 and up.
 */
package com.ixvitec.icare.app.testing;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric (SDK 34+) has no SDK-sandbox package to ask, so ActivityThread's check for a sandbox
 * activity throws whenever an activity is launched in-process, as LocalActivityManager does for
 * the tab pages of the Solution, Report and Team tabs. No activity of this app is a sandbox one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// False for every intent, so each in-process launch goes ahead as an ordinary activity and
		// the check never has to look anything up.
		return false;
	}
}
