/*
 * Lets the user edit their name, sex and avatar, then saves them through UserHttpTask. initData
 * fills the form from the serializable "userInfo" User extra. Tapping the avatar row opens a
 * dialog that picks an image from the gallery (request 1) or the camera (request 2); the result
 * goes through a square Crop, is previewed, and sets isChangeAvatar. Save runs updateInfo first
 * and, only when that succeeds and an avatar was cropped, uploadAvatar; completed then broadcasts
 * and closes the screen.
 */
package com.ixvitec.icare.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.UrlConstants;
import com.ixvitec.icare.app.entity.User;
import com.ixvitec.icare.app.entity.UserInfo;
import com.ixvitec.icare.app.fragment.PersonalCenterFragment;
import com.ixvitec.icare.app.http.UserHttpTask;
import com.ixvitec.icare.app.http.listener.HttpResponseListener;
import com.ixvitec.icare.app.http.listener.NetworkInstable;
import com.ixvitec.icare.app.http.listener.TokenInvalidListener;
import com.ixvitec.icare.app.util.ActivityManager;
import com.ixvitec.icare.app.util.ToastUtil;
import com.ixvitec.icare.app.util.crop.Crop;
import com.ixvitec.icare.app.widget.dialog.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

public class UpdateInfoActivity extends BaseActivity implements
		NetworkInstable, TokenInvalidListener {

	private EditText edtUsername;
	private RadioGroup radioGroupSex;
	private ImageView ivAvatar;
	private Button btnSave;
	private LinearLayout layoutAvatar;
	private RadioButton rbMale, rbFeMale;
	private User user;
	/**
	 * Holds "1" when the male button is checked and "0" for female; it is sent unchanged as
	 * KEY_SEX.
	 */
	private String sex;
	private LoadingDialog loadingDialog;
	private UserHttpTask userHttpTask;
	private File avatar;
	/**
	 * Set only by a successful crop; it decides whether a successful updateInfo chains into
	 * uploadAvatar or goes straight to completed.
	 */
	private boolean isChangeAvatar = false;
	private LocalBroadcastManager localBroadcastManager;
	// 剪切后图像
	private Uri imageUri;
	// 拍照图像
	private Uri cameraUri;

	@Override
	protected void beforeSetContentView() {

	}

	@Override
	protected int setLayoutId() {
		return R.layout.activity_update_info;
	}

	@Override
	protected void initViews() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("个人信息修改");
		actionBar.setDisplayHomeAsUpEnabled(true);

		edtUsername = (EditText) findViewById(R.id.activity_update_info_username_edt);
		radioGroupSex = (RadioGroup) findViewById(R.id.activity_update_info_sex_rg);
		rbMale = (RadioButton) findViewById(R.id.activity_update_info_male_rb);
		rbFeMale = (RadioButton) findViewById(R.id.activity_update_info_female_rb);
		btnSave = (Button) findViewById(R.id.activity_update_info_save_btn);
		ivAvatar = (ImageView) findViewById(R.id.activity_update_info_avatar_iv);
		layoutAvatar = (LinearLayout) findViewById(R.id.activity_update_info_avatar_layout);

		// Keeps sex in step with the checked button; an id matching neither button leaves sex as
		// it was.
		radioGroupSex
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (rbMale.getId() == checkedId) {
							sex = "1";
							rbMale.setChecked(true);
						} else if (rbFeMale.getId() == checkedId) {
							sex = "0";
							rbFeMale.setChecked(true);
						}

					}
				});
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkInput();
			}
		});
		layoutAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTypeDialog();
			}
		});
	}

	/**
	 * The name is checked before trimming, while updateInfo sends the trimmed text. The loading
	 * dialog created here is dismissed by every response branch of updateInfo and uploadAvatar.
	 */
	private final void checkInput() {
		String username = edtUsername.getText().toString();
		if (TextUtils.isEmpty(username)) {
			ToastUtil.showShortMessage(this, "请输入姓名");
		} else {
			loadingDialog = new LoadingDialog(this, "正在保存信息，请稍后");
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(true);
			loadingDialog.show();
			updateInfo();
		}
	}

	@Override
	protected void initData() {
		userHttpTask = new UserHttpTask(this);
		userHttpTask.setTokenInvalidListener(this);
		userHttpTask.setNetworkInstable(this);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		
		Intent intent = getIntent();
		if (intent != null) {
			// Without the "userInfo" extra, user stays null and the else branch below hands off to
			// tokenInvalidAction.
			user = (User) intent.getExtras().getSerializable("userInfo");
		}
		if (user != null) {
			try {
				edtUsername.setText(user.getUserName());
				// Any value other than "1" selects female. A NullPointerException from a missing
				// field is routed to tokenInvalidAction, like a missing user.
				if (user.getM_Sex().equals("1")) {
					sex = "1";
					rbMale.setChecked(true);
				} else {
					sex = "0";
					rbFeMale.setChecked(true);
				}
				ImageLoader.getInstance().displayImage(user.getM_face(),
						ivAvatar, getXTechApplication().getDisplayImageOptions());
			} catch (NullPointerException e) {
				tokenInvalidAction(this);
			}

		} else {
			tokenInvalidAction(this);
		}
	}

	/**
	 * Request codes 1 and 2 used here are the ones onActivityResult tests. Each option dismisses
	 * the dialog after launching its intent.
	 */
	private void showTypeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();

		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_select_photo, null);
		TextView tvSelectGallery = (TextView) dialogView
				.findViewById(R.id.tv_select_gallery);
		TextView tvSelectCamera = (TextView) dialogView
				.findViewById(R.id.tv_select_camera);
		tvSelectGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调用android的图库
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, 1);
				dialog.dismiss();
			}
		});
		tvSelectCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调用系统的拍照功能
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the photo into the file from getImageUri, so onActivityResult
				// crops cameraUri instead of reading the returned data.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
				startActivityForResult(intent, 2);
				dialog.dismiss();
			}
		});
		dialog.setView(dialogView);
		dialog.show();
	}

	/**
	 * Gives the camera a target on external storage. An old file is deleted so each capture starts
	 * from a new empty file. If creation throws, a toast is shown and the previous cameraUri,
	 * possibly null, is returned.
	 */
	private final Uri getImageUri() {
		try {
			File outputImage = new File(Environment.getExternalStorageDirectory(),
					"tempHeader.jpg");
			if (outputImage.exists()) {
				outputImage.delete();
			}
			outputImage.createNewFile();
			cameraUri = Uri.fromFile(outputImage);
		} catch (Exception e) {
			ToastUtil.showShortMessage(this, "未检测到sdCard");
		}
		return cameraUri;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Because && binds tighter than ||, this is (9162 and OK) or (OK and 1); both cases carry
		// the picked image's URI in data. Crop results are handled whatever their resultCode, so
		// crop errors can reach handleCrop.
		if (requestCode == 9162 && resultCode == RESULT_OK
				|| resultCode == RESULT_OK && requestCode == 1) {
			beginCrop(data.getData());
		} else if (resultCode == RESULT_OK && requestCode == 2) {
			beginCrop(cameraUri);
		} else if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, data);
		}
	}

	private void beginCrop(Uri source) {
		// Every crop writes to the same "cropped" file in the cache dir, replacing the previous
		// one.
		Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
		Crop.of(source, destination).asSquare().start(this);
	}

	private void handleCrop(int resultCode, Intent result) {

		if (resultCode == RESULT_OK) {
			Uri uri = Crop.getOutput(result);
			imageUri = uri;
			// The output URI is the same on every crop, so the view is cleared first to make it
			// reload the new image.
			ivAvatar.setImageURI(null);
			ivAvatar.setImageURI(uri);

			isChangeAvatar = true;

		} else if (resultCode == Crop.RESULT_ERROR) {
			// Only Crop.RESULT_ERROR shows a message; a cancelled crop leaves the preview and
			// isChangeAvatar unchanged.
			Toast.makeText(this, Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	private final byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encodes the whole bitmap as JPEG at quality 100 into memory.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Shared success path: clears the avatar flag, sends the local UPDATE_ACTION broadcast so
	 * listeners can reload user data, hides the keyboard and closes the screen.
	 */
	private final void completed() {
		isChangeAvatar = false;
		loadingDialog.dismiss();
		ToastUtil.showShortMessage(UpdateInfoActivity.this, "修改成功");
		Intent intent = new Intent();
		intent.setAction(PersonalCenterFragment.UPDATE_ACTION);
		localBroadcastManager.sendBroadcast(intent);
		hintKbTwo();
		finish();
	}

	/**
	 * Sends the token, user id, trimmed name and sex under the tag "updateInfo", which onDestroy
	 * cancels. A resultCode other than 1 shows the server's message, and a null response shows a
	 * generic failure. Every failure dismisses the dialog but keeps the screen open.
	 */
	private final void updateInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(UrlConstants.User.KEY_TOKEN, user.getUserToken());
		params.put(UrlConstants.User.KEY_USER_ID, String.valueOf(user.getUserID()));
		params.put(UrlConstants.User.KEY_USERNAME, edtUsername.getText().toString().trim());
		params.put(UrlConstants.User.KEY_SEX, sex);

		userHttpTask.updateUserInfo("updateInfo", params,
				new HttpResponseListener<UserInfo>() {

					@Override
					public void onSuccess(UserInfo userInfo) {
						if (userInfo != null) {
							if (userInfo.getResultCode() == 1) {
								// The avatar goes up only after the text fields succeed. If the
								// upload then fails, isChangeAvatar stays true, so pressing save
								// again resends both requests.
								if (isChangeAvatar) {
									uploadAvatar();
								} else {
									completed();
								}

							} else {
								loadingDialog.dismiss();
								ToastUtil.showShortMessage(
										UpdateInfoActivity.this,
										userInfo.getResultMessage());
							}
						} else {
							loadingDialog.dismiss();
							ToastUtil.showShortMessage(UpdateInfoActivity.this,
									"修改失败，请稍后重试");
						}
					}

					@Override
					public void onError(Throwable e) {
						loadingDialog.dismiss();
						ToastUtil.showShortMessage(UpdateInfoActivity.this,
								getString(R.string.disconnect_server));
					}
				});
	}

	private final void uploadAvatar() {
		avatar = new File(imageUri.getPath());
		userHttpTask.uploadAvatar("uploadAvatar", user.getUserToken(), avatar,
				new HttpResponseListener<UserInfo>() {

					@Override
					public void onSuccess(UserInfo userInfo) {
						if (userInfo != null) {
							if (userInfo.getResultCode() == 1) {
								completed();
							} else {
								loadingDialog.dismiss();
								ToastUtil.showShortMessage(
										UpdateInfoActivity.this,
										userInfo.getResultMessage());
							}
						} else {
							loadingDialog.dismiss();
							ToastUtil.showShortMessage(UpdateInfoActivity.this,
									"修改失败，请稍后重试");
						}
					}

					@Override
					public void onError(Throwable e) {
						loadingDialog.dismiss();
						ToastUtil.showShortMessage(UpdateInfoActivity.this,
								getString(R.string.disconnect_server));
					}
				});
	}

	@Override
	public void networkInstable() {
		showShortToast(getString(R.string.netword_is_not_connectted));
	}

	@Override
	public void tokenInvalid() {
		tokenInvalidAction(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels by the same two tags the requests were sent with.
		userHttpTask.cancel(new String[]{"updateInfo", "uploadAvatar"});
		ActivityManager.finishActivity(this);
	}
}
