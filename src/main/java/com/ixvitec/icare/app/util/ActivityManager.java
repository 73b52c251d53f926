/*
 * Holds a process-wide list of the activities passed to addActivity and finishes them one at a
 * time.
 */
package com.ixvitec.icare.app.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open activities (BaseActivity adds each one when made).
 */
public final class ActivityManager {

	/**
	 * Each activity stays referenced here until finishActivity removes it.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Forgets the activity and finishes it unless it is finishing already.
	 */
	public static void finishActivity(Activity activity) {
		activities.remove(activity);
		// An activity that is already finishing is only removed from the list, not finished a
		// second time.
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}
}
