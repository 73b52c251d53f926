/*
 * Robolectric tests of the profile tab (index 4) and the screens it opens. They run with native
 * graphics, so bitmaps that are written and read back keep real pixels. Each test logs in through
 * MainScreen, waits for the nickname, and then builds each next screen from the intent the
 * previous one started. pick, picture and crop play the avatar's outside screens: pick taps a
 * source in the photo dialog and returns the picker request, picture writes a one-colour PNG, and
 * crop runs the crop screen and hands its result back.
 */
package com.ixvitec.icare.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.testing.AppRun;
import com.ixvitec.icare.app.util.crop.CropImageActivity;
import com.ixvitec.icare.app.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Profile, editing it (name, sex, avatar) and the spread link, from the main screen's profile tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {

	@Rule
	public final Backend backend = new Backend();

	@Test
	public void profileShowsTheAccount() throws Exception {
		MainActivity main = MainScreen.tab(MainScreen.logIn(), 4);
		// The profile fills in after the tab opens, so the test waits for the nickname and then
		// reads the other fields at once.
		waitText(main, R.id.fragment_personal_center_nickname_tv, "演示用户");
		assertEquals("男", text(main, R.id.fragment_personal_center_sex_tv));
		assertEquals(MainScreen.PHONE, text(main, R.id.fragment_personal_center_phone_tv));
		assertEquals("VIP0001", text(main, R.id.fragment_personal_center_mcard_tv));
		assertEquals("是", text(main, R.id.fragment_personal_center_is_company_tv));
		assertEquals("普通会员", text(main, R.id.fragment_personal_center_member_tv));
	}

	@Test
	public void editingNameSexAndAvatarShowsOnTheProfile() throws Exception {
		MainActivity main = MainScreen.tab(MainScreen.logIn(), 4);
		waitText(main, R.id.fragment_personal_center_nickname_tv, "演示用户");
		main.findViewById(R.id.fragment_personal_center_update_layout).performClick();
		// The edit screen is built from the intent that tapping the profile's update row started.
		UpdateInfoActivity edit = Robolectric.buildActivity(UpdateInfoActivity.class, AppRun.nextStarted(main)).setup().get();
		EditText name = (EditText) edit.findViewById(R.id.activity_update_info_username_edt);
		assertEquals("演示用户", name.getText().toString());
		name.setText("林小雨");
		edit.findViewById(R.id.activity_update_info_female_rb).performClick();

		// the camera writes its photo where the app asked; the crop starts from that file
		ShadowActivity.IntentForResult camera = pick(edit, R.id.tv_select_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// EXTRA_OUTPUT carries the file Uri the app chose. The test writes a red picture there as
		// a camera would, then answers the request with RESULT_OK so the app goes on to crop.
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(photo.getPath()), Color.RED);
		shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// crop returns the Uri the crop screen was given, which must be the camera's file.
		assertEquals(photo, crop(edit));

		// then a picture from the gallery replaces it
		ShadowActivity.IntentForResult gallery = pick(edit, R.id.tv_select_gallery);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// A green picture in the cache directory is handed back as the data Uri of the gallery
		// result.
		File chosen = picture(new File(edit.getCacheDir(), "chosen.png"), Color.GREEN);
		shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		crop(edit);
		// the camera opened again and cancelled leaves the cropped picture to upload
		shadowOf(edit).receiveResult(pick(edit, R.id.tv_select_camera).intent, Activity.RESULT_CANCELED, null);

		edit.findViewById(R.id.activity_update_info_save_btn).performClick();
		// Saving sends the edit to the backend, and the screen closes only when that is done, so
		// the test polls for it.
		AppRun.until("the edit screen to close", edit::isFinishing);
		assertEquals("修改成功", AppRun.latestToast());
		waitText(main, R.id.fragment_personal_center_nickname_tv, "林小雨");
		assertEquals("女", text(main, R.id.fragment_personal_center_sex_tv));
		ImageView avatar = (ImageView) main.findViewById(R.id.fragment_personal_center_avatar_iv);
		// Polls until the ImageView holds a bitmap drawable and returns that bitmap; null keeps
		// the wait going.
		Bitmap shown = AppRun.until("the new avatar", () -> avatar.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) avatar.getDrawable()).getBitmap() : null);
		// The source picture was 60 x 40, so a square avatar shows the crop reshaped it. A green
		// centre shows the gallery picture won over the red camera one, even after the camera was
		// cancelled.
		assertEquals(shown.getWidth(), shown.getHeight());
		assertEquals(Color.GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	@Test
	public void spreadLinkSavesItsPicturesAndSharesTheLink() throws Exception {
		MainActivity main = MainScreen.tab(MainScreen.logIn(), 4);
		waitText(main, R.id.fragment_personal_center_nickname_tv, "演示用户");
		main.findViewById(R.id.fragment_personal_center_spread_layout).performClick();
		SpreadLinkActivity spread = Robolectric.buildActivity(SpreadLinkActivity.class, AppRun.nextStarted(main)).setup().get();
		assertEquals("电话：" + MainScreen.PHONE, text(spread, R.id.activity_spread_referral_phone_tv));
		// The spread screen saves its pictures under the external storage directory in
		// yunHealth/share; a length above zero means each file was written.
		File share = new File(android.os.Environment.getExternalStorageDirectory(), "yunHealth/share");
		AppRun.until("the QR code and logo saved", () -> new File(share, "qrcode1.png").length() > 0
				&& new File(share, "shareIcon.png").length() > 0);
		AppRun.until("the share button", () -> spread.findViewById(R.id.activity_spread_btn).isEnabled());
		spread.findViewById(R.id.activity_spread_btn).performClick();
		// The share button starts a chooser, and the send intent it offers travels inside
		// EXTRA_INTENT.
		Intent chooser = shadowOf(spread).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("演示用户邀请您使用iCare", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text ends with the share link on its own line.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttp://user.share.example/share/1"));
	}

	/** An empty name is refused on the spot; saving with a token the backend dropped sends the user to log in. */
	@Test
	public void emptyNameIsRefusedAndAStaleTokenLeadsToLogin() throws Exception {
		MainActivity main = MainScreen.tab(MainScreen.logIn(), 4);
		waitText(main, R.id.fragment_personal_center_nickname_tv, "演示用户");
		// The token is dropped before the edit screen opens. The empty name is refused before any
		// request goes out, so the stale token matters only on the second save.
		MainScreen.dropToken(main);
		main.findViewById(R.id.fragment_personal_center_update_layout).performClick();
		UpdateInfoActivity edit = Robolectric.buildActivity(UpdateInfoActivity.class, AppRun.nextStarted(main)).setup().get();
		EditText name = (EditText) edit.findViewById(R.id.activity_update_info_username_edt);
		name.setText("");
		edit.findViewById(R.id.activity_update_info_save_btn).performClick();
		assertEquals("请输入姓名", AppRun.latestToast());
		// The refused save keeps the edit screen open.
		assertFalse(edit.isFinishing());

		name.setText("林小雨");
		edit.findViewById(R.id.activity_update_info_save_btn).performClick();
		MainScreen.loginOpens(main);
		// The edit screen closes along with sending the user to the login screen.
		assertTrue(edit.isFinishing());
	}

	/** Opens the photo dialog and taps one of its sources. */
	private static ShadowActivity.IntentForResult pick(UpdateInfoActivity edit, int source) {
		// Tapping the avatar row opens the photo dialog, which ShadowDialog reports as the latest
		// dialog.
		edit.findViewById(R.id.activity_update_info_avatar_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(source).performClick();
		// Tapping a source must also dismiss the dialog.
		assertFalse(dialog.isShowing());
		// Taking the picker request off the queue here means crop next finds the crop request.
		return shadowOf(edit).getNextStartedActivityForResult();
	}

	/** Runs the crop screen the edit screen asked for and hands its result back; the source it cropped. */
	private static Uri crop(UpdateInfoActivity edit) {
		// After a picker returns RESULT_OK, the edit screen starts the crop for a result; its
		// request code is asserted on the next line.
		ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(6709, crop.requestCode);
		// Only create() is run. Whatever result code and intent the crop screen has set by then is
		// what the edit screen receives.
		CropImageActivity screen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
		shadowOf(edit).receiveResult(crop.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return crop.intent.getData();
	}

	/** A 60 x 40 picture of one colour. */
	private static File picture(File file, int color) throws Exception {
		// The width and height differ, so a square avatar later shows that the crop reshaped the
		// picture.
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the pixel colours survive and the centre-pixel check can compare
			// them exactly.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static void waitText(Activity activity, int id, String expected) throws Exception {
		// Polls through AppRun.until until the view's text equals expected, so text that arrives
		// late from the backend is still caught.
		AppRun.until(expected + " shown", () -> expected.equals(text(activity, id)));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
