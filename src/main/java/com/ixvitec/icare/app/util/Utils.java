/*
 * Static helpers the screens call directly; none of them keeps state between calls. Screen and
 * power checks read system services from the context they are given, dates are formatted and
 * parsed in the device's default locale, images go to external storage, and sharing and the camera
 * check use the standard chooser intent and the Camera API.
 */
package com.ixvitec.icare.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small helpers of the screens: screen size, dates, phone numbers, images, sharing, the camera.
 */
public final class Utils {

	/** Mainland mobile numbers: 11 digits starting 13-19. */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	/** The form the backend writes its times in (news Posttime/AddTime, comment createtime). */
	private static final String SERVER_TIME = "yyyy-MM-dd HH:mm:ss";

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static String getPackage(Context context) {
		return context.getPackageName();
	}

	public static boolean isScreenOn(Context context) {
		// isInteractive needs API level 20 or later.
		return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
	}

	/** Lights the screen for a few seconds. */
	public static void screenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "icare:screenOn");
		// The timeout releases the lock by itself after 5000 ms, so no release call is needed.
		wakeLock.acquire(5000);
	}

	public static boolean isPhoneNumber(String phone) {
		// matches requires the whole string to fit: "13812345678" passes, while "12812345678"
		// fails on its second digit. A null phone throws.
		return PHONE.matcher(phone).matches();
	}

	/**
	 * Saves the bitmap as PNG to &lt;external storage&gt;/dir/name.png.
	 */
	public static void saveImg(Bitmap bitmap, String name, String dir) {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		// A folder that already exists is fine. If the folder cannot be made, the open below
		// throws an IOException, which is only printed.
		folder.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(folder, name + ".png"));
			try {
				// PNG is lossless, so the quality value of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				// close runs even when compress throws, so the file handle is always released.
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Offers the text and link to the apps that can share them. Only title, text and url go into
	 * the message; the rest name the pictures and sites of the share, which a plain text share has
	 * no room for.
	 */
	public static void showShare(Activity activity, String title, String text, String titleUrl,
			String imageUrl, String imagePath, String comment, String url, String siteUrl) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The url goes on its own line after the text; a null text or url shows as "null".
		intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
		// The chooser lets the user pick the app, with the title as its heading.
		activity.startActivity(Intent.createChooser(intent, title));
	}

	/** Epoch milliseconds (as text) to "yyyy-MM-dd HH:mm". */
	public static String getDate(String millis) {
		// millis must be a plain decimal number, or parseLong throws NumberFormatException; "0"
		// formats to the epoch start in the device's time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Long.parseLong(millis)));
	}

	/** A backend time ("yyyy-MM-dd HH:mm:ss") to a Date; null when it is not in that form. */
	public static Date toDate(String text) {
		try {
			// A new SimpleDateFormat is made on each call because the class is not thread-safe.
			// parse reads a valid time from the start of the text and ignores anything after it.
			return new SimpleDateFormat(SERVER_TIME, Locale.getDefault()).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Whether the back camera can be opened now. */
	public static boolean isCameraUseable() {
		Camera camera = null;
		try {
			// Camera.open returns null on a device without a back camera, and the call on the next
			// line then throws, which gives false.
			camera = Camera.open();
			camera.setParameters(camera.getParameters());
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (camera != null) {
				// The camera is released on both outcomes, so the check never keeps it from the
				// code that uses it next.
				camera.release();
			}
		}
	}
}
