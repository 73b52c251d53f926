/*
 * Resolves the apk download folder, which is external storage when it is mounted and the app cache
 * otherwise, and builds apk paths from a name and optionally the installed version code. It also
 * checks for or fetches those files, deletes files or whole trees, and hands a file to the system
 * package installer. getDownloadPath is the shared base of every path method, and names are
 * appended straight onto it with no separator added, so the base must end with one.
 */
package com.ixvitec.icare.app.util.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.ixvitec.icare.app.asynctask.AsyncTasks;
import com.ixvitec.icare.app.asynctask.BackgroundWork;
import com.ixvitec.icare.app.service.DownloadService;

import java.io.File;
import java.io.IOException;

public final class FileUtil {

	/**
	 * Relative folder appended to the cache directory; it ends in a separator because file names
	 * are concatenated directly onto the resulting path.
	 */
	public static String DM_TARGET_FOLDER = File.separator + "download" + File.separator + "apk" + File.separator ;  

	/** 缓存文件的存储路径 */
	public static String getDownloadPath(Context context) {
		String path = "";
		// Only the mounted state counts, so read-only or absent external storage falls through to
		// the cache directory.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断是否存在sd卡
		if (sdCardExist) { // 如果有外部存储，也就是sd卡，就存储到sd卡
			path = Environment.getExternalStorageDirectory().getPath()+DownloadService.sdCardDownload;
		} else { // 如果sd卡不存在就将缓存存储到内部存储中，getCacheDir()方法用于获取/data/data//cache目录
			path = context.getCacheDir().getPath() + DM_TARGET_FOLDER ;
		}
		return path;
	}

	public static final void deleteAPKFile(final String path) {
		// Hands the recursive delete to AsyncTasks as background work rather than deleting on the
		// calling thread.
		AsyncTasks.executeInBackground(new BackgroundWork<Object>() {

			@Override
			public Object doInBackground() throws Exception {
				File file = new File(path);
				delete(file);
				return  null;
			}
		},null);
	}

	public static final void installApk(File apk, Context context) {
		try {
			// Mode 604 gives the owner read and write and everyone else read, so the installer,
			// running as another process, can read the file; if exec throws, installation still
			// goes ahead.
			String[] chmod = {"chmod", "604", apk.getPath()};
			Runtime.getRuntime().exec(chmod);
		} catch (IOException e1) {
		}
		Uri uri = Uri.fromFile(apk);
		Intent i = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the installer be started from a context that is not an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(i);
	}

	/** 安装包是否已经下载了 */
	public static boolean isAPKExists(Context context, String newName) {
		// The path is base plus name plus ".apk", so name "App12" looks for base + "App12.apk".
		File file = new File(getDownloadPath(context) + newName + ".apk");
		return file.exists();
	}

	/** 获取apk文件 */
	public static File getAPKFile(Context context, String newName) {
		File file = new File(getDownloadPath(context) + newName + ".apk");
		// A missing file yields null rather than a File, and callers such as installApk receive
		// that null unchanged.
		if (!file.exists()) {
			file = null;
		}
		return file;
	}

	/** 获取apk文件 */
	public static File getUpdateAPKFile(Context context, String newName) {
		// Appends the installed version code, so name "App" with version code 7 looks for
		// "App7.apk"; isUpdateAPKExists builds the same path.
		File file = new File(getDownloadPath(context) + newName + DeviceUtil.getVersionCode(context) + ".apk");
		if (!file.exists()) {
			file = null;
		}
		return file;
	}

	/** 版本文件是否已经下载了 */
	public static boolean isUpdateAPKExists(Context context, String newName) {
		File file = new File(getDownloadPath(context) + newName + DeviceUtil.getVersionCode(context) + ".apk");
		return file.exists();
	}

	/**
	 * Depth first: children are removed before their directory because File.delete cannot remove a
	 * non-empty directory. A path that is neither file nor directory, for example one that does
	 * not exist, is left untouched.
	 */
	public static void delete(File file) {

		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			// An unreadable listing (null) is treated like an empty directory, and a direct delete
			// is attempted.
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}

}
