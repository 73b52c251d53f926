/*
 * Tests UpdateManager as MainActivity runs it after a real sign-in against BackendServer. The
 * system property backend.versionCode chooses the version the server offers. A newer version goes
 * from the update dialog through the no-Wi-Fi prompt, DownloadService, the progress notification
 * and the install intent, and a later check offers the downloaded file. The installed version
 * deletes its old package without a dialog, and an unreachable server ends in a toast. The
 * UpdateManager singleton is reset before each test, and each test's MainActivity is destroyed
 * after it.
 */
package com.ixvitec.icare.app.util.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.activity.MainActivity;
import com.ixvitec.icare.app.service.DownloadService;
import com.ixvitec.icare.app.testing.AppRun;
import com.ixvitec.icare.app.testing.SignIn;
import com.ixvitec.icare.app.util.NotificationUtil;
import com.ixvitec.stub.backend.BackendServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipFile;

/** MainActivity's update check against the backend stand-in: dialog, download, install; same version; no network. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	/**
	 * Robolectric's application for the running test, used for strings, recorded service starts
	 * and recorded activity starts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The test's MainActivity; endMain tears it down only if the test got far enough to build it.
	 */
	private ActivityController<MainActivity> main;

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	@AfterClass
	public static void stopBackend() {
		// The version property is cleared only here, so each test in this class sets it before
		// building MainActivity.
		System.clearProperty("backend.versionCode");
		BackendServer.stop();
	}

	/** A main screen that another test class left open still holds the update manager, bound to it. */
	@Before
	public void forgetOtherMainScreens() {
		// Clearing the static instance through reflection makes getInstance build a new one bound
		// to this test's MainActivity.
		ReflectionHelpers.setStaticField(UpdateManager.class, "updateManager", null);
	}

	@After
	public void endMain() throws Exception {
		if (main != null) {
			main.pause().stop().destroy();
		}
		// BackendServer is started again after every test, before the next test signs in.
		BackendServer.start();
	}

	@Test
	public void aNewerVersionIsShownDownloadedAndOfferedForInstall() throws Exception {
		// The server offers version 2 against the app's own version, and the downloaded package's
		// name below carries this 2.
		System.setProperty("backend.versionCode", "2");
		main = Robolectric.buildActivity(MainActivity.class, SignIn.mainIntent("13800000000", "123456")).setup();
		// The check's result arrives as a dialog, recognised by its file-size field; until idles
		// and sleeps until that dialog is showing.
		final AlertDialog update = AppRun.until("the update dialog", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof AlertDialog && d.isShowing() && d.findViewById(R.id.update_file_size_tv) != null ? (AlertDialog) d : null;
		});
		String size = ((TextView) update.findViewById(R.id.update_file_size_tv)).getText().toString();
		// The size text is the pack_size label followed by whole kilobytes, for example the label
		// then "12KB".
		assertTrue(size, size.matches(app.getString(R.string.pack_size) + "\\d+KB"));
		// The dialog shows today's date as yyyy-MM-dd, so the expected value is built from the
		// current date.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				((TextView) update.findViewById(R.id.update_date_tv)).getText().toString());
		assertTrue(((TextView) update.findViewById(android.R.id.message)).getText().toString().startsWith("iCare 2"));

		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted, so the next dialog is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Not on Wi-Fi: the tips dialog, then "continue download"
		AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.update_tip_no_wifi), ((TextView) tips.findViewById(android.R.id.message)).getText().toString());
		tips.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(progress.findViewById(R.id.update_progress));

		// Robolectric only records service starts, so DownloadService is built and started by hand
		// below.
		shadowOf(app).getNextStartedService(); // StepService, which MainActivity starts first
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		assertEquals(R.mipmap.ic_launcher, start.getIntExtra(UpdateManager.UPDATE_APP_ICON, 0));
		// The service is created, and its onStartCommand is called directly with start id 1 to
		// begin the download.
		Robolectric.buildService(DownloadService.class, start).create().get().onStartCommand(start, 0, 1);
		// The download's onStart shows the progress notification; it was posted before any progress or the end.
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = null;
		// runOneTask is used instead of idle so the loop stops at the first task that posts the
		// progress notification, before later tasks finish the download and cancel it (its absence
		// is checked further down). After 50 tasks without it, shown stays null and the next line
		// throws.
		for (int i = 0; i < 50 && shown == null; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			shown = shadowOf(notifications).getNotification(NotificationUtil.NOTIFICATION_DOWNLOAD_PROGRESS_ID);
		}
		assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX));

		// Waits for the install activity that the finished download starts.
		Intent install = AppRun.until("the install intent", () -> shadowOf(app).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("iCare2.apk", apk.getName());
		// The downloaded file opens as a zip that holds a versionCode.txt entry, so it is the
		// archive the server sent.
		try (ZipFile zip = new ZipFile(apk)) {
			assertNotNull(zip.getEntry("versionCode.txt"));
		}
		// After the download the progress dialog is dismissed, its text is at 100%, and the
		// notification is cancelled.
		assertFalse(progress.isShowing());
		assertTrue(((TextView) progress.findViewById(R.id.update_progress_tv)).getText().toString().startsWith("100%"));
		assertNull(shadowOf(notifications).getNotification(NotificationUtil.NOTIFICATION_DOWNLOAD_PROGRESS_ID));

		// The next check finds the downloaded package and offers to install it.
		UpdateManager.getInstance(main.get()).checkUpdate();
		AlertDialog again = AppRun.until("the install dialog", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// A showing dialog that is none of the three earlier ones must be the install offer.
			return d != update && d != tips && d != progress && d.isShowing() ? (AlertDialog) d : null;
		});
		assertEquals(app.getString(R.string.install_download_pack), ((TextView) again.findViewById(android.R.id.message)).getText().toString());
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the click's posted work so that the install activity's start is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(apk.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());
	}

	@Test
	public void theSameVersionShowsNoDialogAndDropsTheInstalledPackage() throws Exception {
		// Version 1 matches the app's own version, so the server's answer is no update.
		System.setProperty("backend.versionCode", "1");
		File dir = new File(FileUtil.getDownloadPath(app));
		// Packages are kept in FileUtil's download path. An empty file named for version 1 is the
		// old package that the check must delete.
		dir.mkdirs();
		final File installed = new File(dir, "iCare1.apk");
		new FileOutputStream(installed).close();
		main = Robolectric.buildActivity(MainActivity.class, SignIn.mainIntent("13800000000", "123456")).setup();
		// The deletion comes some time after setup, hence the wait.
		AppRun.until("the installed version's package removed", () -> !installed.exists());
		Dialog d = ShadowDialog.getLatestDialog();
		// Either no dialog was ever shown, or the last one is dismissed; both count as no dialog.
		assertTrue(d == null || !d.isShowing());
	}

	@Test
	public void withoutNetworkTheCheckSaysTheServerCannotBeReached() throws Exception {
		int closed;
		// Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
		// so connections to it fail.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		// Sign-in comes first because it needs the working server, and okgo.server is pointed away
		// from it only afterwards.
		Intent signedIn = SignIn.mainIntent("13800000000", "123456");
		// Offline: no active network, and the update host can't be reached.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		System.setProperty("okgo.server", "http://localhost:" + closed);
		main = Robolectric.buildActivity(MainActivity.class, signedIn).setup();
		// checkUpdateShow is called by hand; its failure must come out as the disconnect_server
		// toast, not as a dialog.
		UpdateManager.getInstance(main.get()).checkUpdateShow();
		final String message = app.getString(R.string.disconnect_server);
		AppRun.until("the toast " + message, () -> message.equals(AppRun.latestToast()));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d == null || !d.isShowing());
	}
}
