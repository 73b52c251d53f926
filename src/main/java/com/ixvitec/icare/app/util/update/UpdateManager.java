/*
 * Drives the in-app update flow: it posts to a version endpoint, parses the reply into UpdateInfo
 * and compares its version code with the installed one. When the server's version is newer, it
 * either offers to install an apk already downloaded or shows an update dialog. That dialog, after
 * an optional no-Wi-Fi warning, starts DownloadService and a progress dialog. The service reports
 * back through local broadcasts, which the inner receiver turns into progress text, a bar value
 * and dismissal. One shared instance holds the activity and the receiver registration from
 * construction until destroy, which unregisters it so a later getInstance builds a fresh one.
 */
package com.ixvitec.icare.app.util.update;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.XTechApplication;
import com.ixvitec.icare.app.activity.MainActivity;
import com.ixvitec.icare.app.entity.UpdateInfo;
import com.ixvitec.icare.app.service.DownloadService;
import com.ixvitec.icare.app.util.NetWorkUtil;
import com.ixvitec.icare.app.util.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public final class UpdateManager {

	private  LocalBroadcastManager localBroadcastManager;
	private DataReceiver dataReceiver;
	private Activity context;
	
	/**
	 * Broadcast actions the receiver registers for; the sender must use exactly these strings.
	 */
	public static final String UPDATE_PROGRESS = "app.update.progress";
	public static final String UPDATE_DOWNLOAD_COMPLETE = "app.update.download.complete";
	
	/**
	 * Progress extras are read with getStringExtra, so all four must be sent as strings, with the
	 * progress as a whole number.
	 */
	public static final String KEY_TOTAL_SIZE = "key.total.size";
	public static final String KEY_CURRENT_SIZE = "key.current.size";
	public static final String KEY_CURRENT_SPEED = "key.current.speed";
	public static final String KEY_PROGRESS = "key.progress";
	
	/**
	 * Extra keys for the service intent; download sets UPDATE_INFO and UPDATE_APP_ICON.
	 */
	public static final String UPDATE_APP_NAME = "app.update.name";
	public static final String UPDATE_APP_ICON = "app.update.icon";
	public static final String UPDATE_INFO = "app.update.info";
	
	
	/**
	 * Filled in only by download; until then they are null and the receiver skips them.
	 */
	private TextView tvProgress;
	private ProgressBar progressBar;
	private AlertDialog dialog;

	private static UpdateManager updateManager = null;
	
	/**
	 * The activity argument matters only on the first call; later calls return the instance bound
	 * to the first activity until destroy resets it.
	 */
	public static UpdateManager getInstance(Activity context){
		if(updateManager == null)
			updateManager = new UpdateManager(context);
		return updateManager;
	}
	
	private UpdateManager(){
		
	}
	
	/**
	 * Registers the receiver here, and it stays registered until destroy.
	 */
	private UpdateManager(Activity context){
		this.context = context;
		dataReceiver = new DataReceiver();
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		IntentFilter filter = new IntentFilter();
		filter.addAction(UpdateManager.UPDATE_PROGRESS);
		filter.addAction(UpdateManager.UPDATE_DOWNLOAD_COMPLETE);
		localBroadcastManager.registerReceiver(dataReceiver, filter);
	}

	private class DataReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals(UpdateManager.UPDATE_PROGRESS)){
				String downloadLength = intent.getStringExtra(UpdateManager.KEY_CURRENT_SIZE);
				String totalLength = intent.getStringExtra(UpdateManager.KEY_TOTAL_SIZE);
				String netSpeed = intent.getStringExtra(UpdateManager.KEY_CURRENT_SPEED);
				String progress = intent.getStringExtra(UpdateManager.KEY_PROGRESS);
				
				if (tvProgress != null){
					tvProgress.setText(progress + "%  " + downloadLength + "/" + totalLength + "  " + netSpeed + "/s");
				}
				
				if (progressBar != null){
					// parseInt throws on a missing or non-integer value, and anything above 100 is
					// clamped, so 104 shows as 100.
					int tmpProgress = Integer.parseInt(progress);
					if (tmpProgress > 100)
						tmpProgress = 100;
					progressBar.setProgress(tmpProgress);
				}
			}

			// Completion only dismisses the progress dialog and does not start installation.
			if (intent.getAction().equals(UpdateManager.UPDATE_DOWNLOAD_COMPLETE)){
				if (dialog != null)
					dialog.dismiss();
			}
		}
		
	}
	/**
	 * Silent check: isNeedUpdate gets isMessage false, so there is no toast when the app is up to
	 * date, and errors go unreported.
	 */
	public void checkUpdate()
	{
		OkGo.<String>post("https://api.updates.example/update/version")
				.tag("checkUpdate")
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						if(response!=null && response.body()!=null) {
							try
							{
								// The catch also covers anything thrown by isNeedUpdate and the
								// dialogs it opens.
								UpdateInfo bean = JSON.parseObject(response.body(), UpdateInfo.class);
								if (bean != null)
								{
									isNeedUpdate(bean,false,R.mipmap.ic_launcher);
								}
							}
							catch (Exception ex)
							{
							}
						}
					}

					@Override
					public void onError(Response<String> response) {
						super.onError(response);

					}
				});


	}
	/**
	 * User-triggered check: unlike checkUpdate, it shows a toast when the app is up to date, when
	 * parsing yields null, and when the request fails.
	 */
	public void checkUpdateShow()
	{
		OkGo.<String>post("https://api.updates.example/update/version")
				.tag("checkUpdate")
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						if(response!=null && response.body()!=null) {
							UpdateInfo bean = JSON.parseObject(response.body(), UpdateInfo.class);
							if(bean!=null)
							{
								isNeedUpdate(bean,true,R.mipmap.ic_launcher);
							}
							else {
								ToastUtil.showShortMessage(context,context.getString(R.string.update_newest));
							}

						}
					}

					@Override
					public void onError(Response<String> response) {
						super.onError(response);
						ToastUtil.showShortMessage(context, context.getString(R.string.disconnect_server));

					}
				});


	}
	private final void isNeedUpdate(final UpdateInfo uInfo, boolean isMessage, int appIcon) {
		// Compares against the installed version code; equal or lower remote versions count as up
		// to date.
		int versionCode = DeviceUtil.getVersionCode(XTechApplication.getApplication());
		//判读是否需要更新版本
		if (uInfo.getData().getVersionCode() > versionCode) {
			// The expected file name is the app name plus the remote version code, so "App" with
			// version 12 is looked up as "App12.apk" in the download folder.
			String newName = context.getResources().getString(R.string.app_name) + uInfo.getData().getVersionCode();
			if (FileUtil.isAPKExists(context, newName)) {
				// getInstance returns this same instance while it is live, so the install dialog
				// uses this activity.
				UpdateManager.getInstance(context).showInstallDialog(newName, uInfo);
			} else {
				showUpdateDialog(uInfo, appIcon);
			}
		} else {
			if (isMessage)
			{
				ToastUtil.showShortMessage(context, context.getString(R.string.update_newest));

			}

			// Looks for an apk named after the currently installed version, for example
			// "App12.apk" when version 12 is installed, and if it exists removes the whole
			// download folder, not just that file.
			if (FileUtil.isUpdateAPKExists(context, context.getResources().getString(
					R.string.app_name))) {
				String path = FileUtil.getDownloadPath(context);
				FileUtil.deleteAPKFile(path);
			}
		}
	}

	public final void showInstallDialog(final String appName, final UpdateInfo uInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
		builder.setCancelable(false);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.install_download_pack);
		// Declining the install finishes MainActivity, so the app cannot be used without updating.
		builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() { //安装包下载成功不进行安装
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MainActivity.instance.finish();
				dialog.dismiss();
			}
		});
		builder.setNeutralButton("安装错误", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				ToastUtil.showShortMessage(context, "请从浏览器重新下载安装即可");
				// Removes the local apk before sending the user to the apk URL in a browser, then
				// finishes this activity.
				FileUtil.delete(FileUtil.getAPKFile(context, appName));

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(uInfo.getData().getApkUrl());
				intent.setData(content_url);
				context.startActivity(intent);
				context.finish();
			}
		});

		builder.setPositiveButton(R.string.action_install, new DialogInterface.OnClickListener() { // 开始安装，弹出安装提示框
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Installs the file found under appName, the same name isNeedUpdate checked for.
				FileUtil.installApk(FileUtil.getAPKFile(context, appName), context);
			}
		});
		builder.create().show();
	}

	private final void showUpdateDialog(final UpdateInfo uInfo, int appIcon) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
		builder.setCancelable(false);
		// The custom header shows the icon, the package size and the update date from UpdateInfo.
		View header = LayoutInflater.from(context).inflate(R.layout.update_header, null);
		TextView tvAPkSize = (TextView) header.findViewById(R.id.update_file_size_tv);
		TextView tvUpdateDate = (TextView) header.findViewById(R.id.update_date_tv);
		ImageView ivAppIcon = (ImageView) header.findViewById(R.id.update_logo);
		ivAppIcon.setBackgroundResource(appIcon);
		tvAPkSize.setText(context.getString(R.string.pack_size) + uInfo.getData().getAppSize());
		tvUpdateDate.setText(uInfo.getData().getUpdateDate());
		
		builder.setCustomTitle(header);
		builder.setMessage(uInfo.getData().getUpdateContent());

		builder.setPositiveButton(R.string.action_update, new DialogInterface.OnClickListener() { //开始更新，弹出下载进度对话框

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only Wi-Fi is checked here; on any other connection the tips dialog appears, and
				// it rechecks general connectivity before downloading.
				if(!NetWorkUtil.isWifiAvailable(context)) {
					showTipsDialog(uInfo);
				}else {
					download(uInfo);
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MainActivity.instance.finish();
			}
		});
		builder.create();
		builder.show();
	}

	/**下载安装包*/
	private final void download(UpdateInfo uInfo){

		// UpdateInfo travels as an intent extra, so it must stay Serializable or Parcelable.
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra(UpdateManager.UPDATE_INFO, uInfo);
		intent.putExtra(UpdateManager.UPDATE_APP_ICON, R.mipmap.ic_launcher);
		context.startService(intent);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		View view = LayoutInflater.from(context).inflate(R.layout.update_view, null);
		// Assigning these views is what lets the receiver start showing progress, and the dialog
		// field lets the completion broadcast dismiss it.
		tvProgress = (TextView)view.findViewById(R.id.update_progress_tv);
		progressBar= (ProgressBar)view.findViewById(R.id.update_progress);
		builder.setTitle("正在下载");
		builder.setView(view);
		builder.setNegativeButton(R.string.action_cancel, null);
		dialog = builder.create();
		dialog.show();
		// The listener is attached after show because getButton returns a button only once the
		// dialog is shown; replacing it this way controls what happens on cancel.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();

				MainActivity.instance.finish();
			}
		});


	}

	private final void showTipsDialog(final UpdateInfo uInfo){

		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
		builder.setCancelable(false);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.update_tip_no_wifi);
		builder.setNegativeButton(R.string.action_continue_download, null);
		builder.setPositiveButton(R.string.action_go_settings, null);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		// Buttons are rebound after show so clicks do not close the dialog, and the user comes
		// back to it from settings.
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				context.startActivity(wifiSettingsIntent);
			}
		});
		alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Continue downloads on any network, Wi-Fi or not. With no network at all it shows
				// a toast, opens general settings and keeps the dialog open.
				if(NetWorkUtil.isNetworkAvailable(context)) {
					download(uInfo);
					alertDialog.dismiss();
				}else{
					ToastUtil.showShortMessage(context, context.getResources().getString(R.string.netword_is_not_connectted));
					Intent wifiSettingsIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
					context.startActivity(wifiSettingsIntent);
				}
			}
		});
	}
	
	/**
	 * Unregisters the receiver and drops the shared instance, so the next getInstance registers a
	 * new receiver for its activity.
	 */
	public final void destroy(){
		localBroadcastManager.unregisterReceiver(dataReceiver);
		updateManager = null;
	}
	
}
