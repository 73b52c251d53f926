/*
 * Downloads an update APK in the background and installs it when the transfer finishes.
 * onStartCommand copies the icon and the UpdateInfo from the starting intent into fields, then
 * download() issues one OkGo GET tagged "update" whose FileCallback writes into FileUtil's
 * download directory. While it runs, progress goes both to a notification and to local broadcasts
 * that use UpdateManager's action and keys. On success it broadcasts UPDATE_DOWNLOAD_COMPLETE,
 * removes the notification, installs the file and stops the service. onDestroy cancels anything
 * still tagged "update".
 */
package com.ixvitec.icare.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.text.format.Formatter;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.XTechApplication;
import com.ixvitec.icare.app.entity.UpdateInfo;
import com.ixvitec.icare.app.util.NotificationUtil;
import com.ixvitec.icare.app.util.ToastUtil;
import com.ixvitec.icare.app.util.update.FileUtil;
import com.ixvitec.icare.app.util.update.UpdateManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;

/**
 * 下载apk服务
 * 
 * 
 */
public class DownloadService extends Service {

	/**
	 * These fields are filled on each start command and read by download() and its callback, so a
	 * later start overwrites them.
	 */
	private UpdateInfo update;
	private int appIcon;
	private String appName;

	/**
	 * Created in the callback's onStart and read in downloadProgress, so progress updates rely on
	 * onStart having run first.
	 */
	private NotificationCompat.Builder builder;
	public static final String sdCardDownload = File.separator + "yunHealth" + File.separator + "download"
			+ File.separator + "apk" + File.separator;
	private LocalBroadcastManager localBroadcastManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// LocalBroadcastManager keeps the progress and completion broadcasts inside this app's
		// process.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A restarted service can receive a null intent, and without this check the extras reads
		// below would throw.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		appIcon = intent.getIntExtra(UpdateManager.UPDATE_APP_ICON, R.mipmap.ic_launcher);
		appName = getString(R.string.app_name);
		// download() reads update.getData() at once, so the intent must carry an UpdateInfo under
		// UPDATE_INFO.
		update = (UpdateInfo) intent.getSerializableExtra(UpdateManager.UPDATE_INFO);
		download();

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 开始下载
	 */
	private void download() {

		String fileDir = FileUtil.getDownloadPath(this);
		// The file name is the app name followed by the version code; for example, version code 12
		// gives appName + "12.apk", so each version gets its own file.
		FileCallback fileCallback = new FileCallback(fileDir, appName + update.getData().getVersionCode() + ".apk") {

			@Override
			public void onStart(Request<File, ? extends Request> request) {
				super.onStart(request);
				builder = createNotification();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(Response<File> response) {
				Intent intent = new Intent();
				intent.setAction(UpdateManager.UPDATE_DOWNLOAD_COMPLETE);
				// Listeners learn of completion before installation starts.
				localBroadcastManager.sendBroadcast(intent);
				// 删除更新进度条
				NotificationUtil.cancelNotification(NotificationUtil.NOTIFICATION_DOWNLOAD_PROGRESS_ID);
				installApk(response.body());
			}

			@Override
			public void onError(Response<File> response) {
				super.onError(response);
				// On failure, the user sees a toast and the progress notification is removed.
				ToastUtil.showShortMessage(DownloadService.this, getString(R.string.download_error));
				NotificationUtil.cancelNotification(NotificationUtil.NOTIFICATION_DOWNLOAD_PROGRESS_ID);
			}

			@Override
			public void downloadProgress(Progress progress) {
				super.downloadProgress(progress);

				String currentSize = Formatter.formatFileSize(getApplicationContext(), progress.currentSize);
				String totalSize = Formatter.formatFileSize(getApplicationContext(), progress.totalSize);
				// The speed goes through the same size formatter, so this string carries no
				// per-second unit.
				String netSpeed = Formatter.formatFileSize(getApplicationContext(), progress.speed);

				// fraction runs from 0 to 1 and is truncated to a whole percent; for example,
				// 0.427 becomes 42.
				NotificationUtil.updateProgressNotification((int) (progress.fraction * 100), netSpeed, currentSize,
						totalSize, builder);
				Intent intent = new Intent();
				intent.setAction(UpdateManager.UPDATE_PROGRESS);
				intent.putExtra(UpdateManager.KEY_CURRENT_SIZE, currentSize);
				intent.putExtra(UpdateManager.KEY_TOTAL_SIZE, totalSize);
				// The percentage is sent as a String, so receivers must parse it.
				intent.putExtra(UpdateManager.KEY_PROGRESS, String.valueOf((int) (progress.fraction * 100)));
				intent.putExtra(UpdateManager.KEY_CURRENT_SPEED, netSpeed);
				localBroadcastManager.sendBroadcast(intent);
			}
		};
		// The "update" tag is what onDestroy cancels.
		OkGo.<File>get(update.getData().getApkUrl())
			.tag("update")
			.execute(fileCallback);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only works when started.
		return null;
	}

	/**
	 * 显示下载进度条
	 */
	private final NotificationCompat.Builder createNotification() {
		// The notification starts with empty content text, which downloadProgress fills in through
		// NotificationUtil.
		return NotificationUtil.showDowbloadNotification(this, NotificationUtil.NOTIFICATION_DOWNLOAD_PROGRESS_ID,
				appIcon, appName + getString(R.string.update), appName, "");
	}

	/**
	 * 安装apk
	 * 
	 * @param apkFile
	 */
	private final void installApk(File apkFile) {
		FileUtil.installApk(apkFile, this);
		// stopSelf leads to onDestroy, where the cancel finds a request that has already finished.
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 取消下载请求
		XTechApplication.getApplication().getHttp().cancelTag("update");
	}
}
