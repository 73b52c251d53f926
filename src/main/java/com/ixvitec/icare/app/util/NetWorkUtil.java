/*
 * Answers connectivity questions from the active network that ConnectivityManager reports, read
 * afresh on each call.
 */
package com.ixvitec.icare.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device is online, and whether over Wi-Fi.
 */
public final class NetWorkUtil {

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Having no active network, or one that is not yet connected, counts as offline.
		return info != null && info.isConnected();
	}

	public static boolean isWifiAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Mobile data and other non-Wi-Fi types give false even when they are connected.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated as having no network instead of throwing.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
