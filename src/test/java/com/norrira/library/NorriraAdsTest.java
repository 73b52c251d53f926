/*
 * Drives the ad library's public classes against AdServerStub, a local HTTP server that counts
 * requests, impressions and clicks for each ad unit. The server can also be set to answer with no
 * ad or another ad type, or to revoke tokens. Each test starts a loader on its own unit name and
 * waits for status codes on the shared listener or on a NorriraNative callback. It then shows,
 * clicks or closes the ad and checks the server's counts and the activities started. Main-looper
 * time moves only when the test moves it: waitFor advances it while background threads answer, and
 * advance does so for timed behaviour such as impressions, banner rotation and the full-screen
 * countdown.
 */
package com.norrira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrira.library.ads.AdLoadController;
import com.norrira.library.ads.InfoWebActivity;
import com.norrira.library.ads.view.AdContainerView;
import com.norrira.library.ads.view.AdDisplayManager;
import com.norrira.library.ads.view.AdManager;
import com.norrira.library.ads.view.AdView;
import com.norrira.library.ads.view.FullScreenAd;
import com.norrira.library.api.NorriraNative;
import com.norrira.library.config.AdConfig;
import com.norrira.library.external.AdInfoActivity;
import com.norrira.library.external.InterstitialActivity;
import com.norrira.library.external.InterstitialFullActivity;
import com.norrira.library.images.TokenManager;
import com.norrira.library.util.AppContext;
import com.norrira.library.util.ShellUtils;
import com.norrira.library.util.animation.Animator;
import com.norrira.stub.AdServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NorriraAdsTest {

	/**
	 * Started on the first setUp and kept for the whole class; norrira.host points the library at
	 * it. Each test uses its own unit name, so the per-unit counts don't mix.
	 */
	private static AdServerStub server;
	private Application app;
	private Activity activity;
	private FrameLayout container;
	/**
	 * Every status any listener reports, in order. A CopyOnWriteArrayList lets callbacks append to
	 * it while waitFor reads it.
	 */
	private final List<Integer> statuses = new CopyOnWriteArrayList<>();
	private AdView ready;
	private final AdLoadController.StatusListener listener = new AdLoadController.StatusListener() {
		@Override
		public void onStatusChanged(int newStatus, Object extra) {
			statuses.add(newStatus);
			// Status 4 carries the loaded AdView as its extra; tests that need the shown ad's
			// views read it from ready.
			if (newStatus == 4) ready = (AdView) extra;
		}
	};

	@Before
	public void setUp() throws Exception {
		if (server == null) {
			server = AdServerStub.start();
			System.setProperty("norrira.host", server.getBaseUrl());
		}
		ShadowChoreographer.setPaused(true); // animations run as the clock goes, not at once
		app = RuntimeEnvironment.getApplication();
		// AppContext is given this test's application before any library object is created.
		AppContext.init(app);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new FrameLayout(activity);
		activity.setContentView(container);
	}

	// runs the main looper until the condition holds (network and image threads answer meanwhile)
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 10 s of real time at most. Each round sleeps 10 ms of real time and also moves the
		// looper clock on by 10 ms, so waiting advances animations and timers too.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	// lets the main looper's clock run on, frame by frame
	private static void advance(int millis) {
		// Runs the clock in 10 ms steps with no real sleep, rounding up: advance(2000) is 200
		// frames, advance(5) one.
		for (int t = 0; t < millis; t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	private Intent nextStarted() throws InterruptedException {
		final Intent[] started = new Intent[1];
		// The condition stores the intent as it checks for it, so the one found is kept; each call
		// consumes one recorded start.
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void nativeAdLoadsBindsCountsItsImpressionAndOpensItsLandingPageOnClick() throws Exception {
		NorriraNative ad = new NorriraNative(activity);
		ad.setAdUnitID("native");
		ad.setCallback(new NorriraNative.Callback() {
			@Override
			public void norriraNativeDidPreparedAd(NorriraNative ad, int error) {
				statuses.add(error);
			}

			@Override
			public void norriraNativeDidSelected(NorriraNative ad) {
				statuses.add(5);
			}
		});
		ad.load();
		// The content is asked for only after the prepare callback has reported error 0.
		waitFor(() -> statuses.contains(0));
		NorriraNative.NorriraNativeContent content = ad.requestReadyContent();
		// bind puts exactly one view, the ad, into the container.
		content.bind(container);
		assertEquals(1, container.getChildCount());

		// The impression is counted only after the ad has stayed on screen while the clock ran.
		// The test gives it 2 s of clock, then waits for the server's count.
		advance(2000);
		waitFor(() -> server.count("impression", "native") == 1);

		container.getChildAt(0).performClick();
		// The click opens AdInfoActivity with a landing URL in INFO_URL, and the server counts it
		// once.
		Intent page = nextStarted();
		assertEquals(AdInfoActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("INFO_URL").startsWith(server.getBaseUrl() + "/landing/"));
		assertEquals(1, server.count("click", "native"));
		assertTrue(statuses.contains(5));
	}

	@Test
	public void adManagerLoadsAnAdThatIsPolledShownCountedAndHidden() throws Exception {
		AdManager manager = new AdManager(activity, false, new AdConfig(300, 250));
		manager.setListener(listener);
		manager.start("manager");
		// By the time status 4 arrives, status 2 has been reported as well.
		waitFor(() -> statuses.contains(4));
		AdView ad = manager.pollReadyAd();
		assertNotNull(ad);
		assertTrue(statuses.contains(2));

		manager.showAd(container, ad);
		// showAd puts the ad's own view first in the container; hideAd takes it out again and
		// leaves the container empty.
		assertEquals(ad.getView(), container.getChildAt(0));
		advance(2000);
		waitFor(() -> server.count("impression", "manager") == 1);
		manager.hideAd(container, ad);
		assertEquals(0, container.getChildCount());
	}

	@Test
	public void hostViewsShowingOnlyTheAdsContentTextTakeItsClick() throws Exception {
		AdManager manager = new AdManager(activity, true, new AdConfig(300, 250));
		manager.setListener(listener);
		manager.start("compact");
		waitFor(() -> statuses.contains(4));
		AdView ad = manager.pollReadyAd();
		TextView hostText = new TextView(activity);
		hostText.setText(ad.getLoader().getContent());
		container.addView(hostText);
		manager.showAd(container, ad);
		// The click goes to the container, not to the ad's view, yet the listener still receives
		// status 5.
		container.performClick();
		assertTrue(statuses.contains(5));

		final List<Integer> nativeStatuses = new CopyOnWriteArrayList<>();
		// In Manual style, bind is given a host layout that shows the content's text, and a click
		// on that host then reaches the selected callback.
		NorriraNative nativeAd = new NorriraNative(activity, NorriraNative.NorriraNativeStyle.Manual);
		nativeAd.setAdUnitID("manual");
		nativeAd.setCallback(new NorriraNative.Callback() {
			@Override
			public void norriraNativeDidPreparedAd(NorriraNative ad, int error) {
				nativeStatuses.add(error);
			}

			@Override
			public void norriraNativeDidSelected(NorriraNative ad) {
				nativeStatuses.add(5);
			}
		});
		nativeAd.load();
		waitFor(() -> nativeStatuses.contains(0));
		NorriraNative.NorriraNativeContent content = nativeAd.requestReadyContent();
		FrameLayout host = new FrameLayout(activity);
		TextView nativeText = new TextView(activity);
		nativeText.setText(content.getContent());
		host.addView(nativeText);
		content.bind(host);
		host.performClick();
		assertTrue(nativeStatuses.contains(5));
	}

	@Test
	public void anAppWhoseLabelIsALiteralStringGetsAds() throws Exception {
		// Robolectric's package record for the app, edited in place. labelRes 0 with a
		// nonLocalizedLabel makes the app's label a literal string instead of a resource.
		ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		info.labelRes = 0;
		info.nonLocalizedLabel = "健康助手";
		AdManager manager = new AdManager(activity, false, new AdConfig(300, 250));
		manager.setListener(listener);
		manager.start("label");
		// Reaching status 4 shows that the load goes ahead with a literal label.
		waitFor(() -> statuses.contains(4));
	}

	@Test
	public void bannerShowsAnAdAndRotatesToTheNextWhileShown() throws Exception {
		// AdContainerView takes an Animator here; the no-ad test gives it null.
		AdContainerView banner = new AdContainerView(activity, new Animator());
		container.addView(banner);
		banner.setAdSize(new AdConfig(320, 50));
		banner.setActionHandler(listener);
		banner.start("banner");
		// One child once the first ad is in.
		waitFor(() -> banner.getChildCount() == 1);
		View first = banner.getChildAt(0);
		advance(2000);
		waitFor(() -> server.count("impression", "banner") == 1);

		// 8 s more of clock brings a second request. While the ads switch, both are children; 1 s
		// later only the new one remains.
		advance(8000);
		waitFor(() -> server.count("request", "banner") == 2 && banner.getChildCount() == 2);
		advance(1000);
		assertEquals(1, banner.getChildCount());
		// The child that remains is a different view from the first ad.
		assertNotSame(first, banner.getChildAt(0));

		banner.getChildAt(0).performClick();
		assertTrue(nextStarted().getStringExtra("INFO_URL").startsWith(server.getBaseUrl() + "/landing/"));
		assertEquals(1, server.count("click", "banner"));
		banner.stop();
	}

	@Test
	public void dialogInterstitialLoadsShowsAndReportsItsClose() throws Exception {
		server.setAdType("dialog", 1);
		AdDisplayManager interstitial = new AdDisplayManager(300, 250, InterstitialActivity.class);
		interstitial.setListener(listener);
		final List<Integer> otherStatuses = new CopyOnWriteArrayList<>();
		// A second manager with its own list, never started: a close from the first one must not
		// reach it, which the end of the test checks.
		new AdDisplayManager(300, 250, InterstitialActivity.class).setListener((status, extra) -> otherStatuses.add(status));
		interstitial.start("dialog");
		waitFor(() -> statuses.contains(4));
		assertTrue(interstitial.isReady());

		interstitial.show();
		Intent shown = nextStarted();
		assertEquals(InterstitialActivity.class.getName(), shown.getComponent().getClassName());
		// The recorded intent is handed to a real InterstitialActivity. Its content's first child
		// is the ad frame, sized 300 x 250 as requested, with the ad view inside.
		Activity dialog = Robolectric.buildActivity(InterstitialActivity.class, shown).setup().get();
		ViewGroup content = dialog.findViewById(android.R.id.content);
		View adView = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		ViewGroup.LayoutParams size = content.getChildAt(0).getLayoutParams();
		assertEquals("300 x 250", size.width + " x " + size.height);
		advance(1000);
		waitFor(() -> server.count("impression", "dialog") == 1);

		adView.performClick();
		// Clicking the ad leads the listener to status 8 and the dialog activity to finish.
		waitFor(() -> statuses.contains(8));
		assertTrue(dialog.isFinishing());
		assertTrue(otherStatuses.isEmpty());
		// Once the close has been reported, no receiver stays registered for the close broadcast
		// action named after AdActivity.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(AdDisplayManager.AdActivity.class.getName() + ".BROAD_CLOSED")).isEmpty());
	}

	@Test
	public void dialogInterstitialReportsATapOnItsAdAndOpensItsPage() throws Exception {
		AdDisplayManager interstitial = new AdDisplayManager(300, 250, InterstitialActivity.class);
		interstitial.setListener(listener);
		interstitial.start("dialog-tap");
		waitFor(() -> statuses.contains(4));
		interstitial.show();
		Robolectric.buildActivity(InterstitialActivity.class, nextStarted()).setup();
		// ready holds the AdView from status 4. In the dialog layout, child 2 is the layer that
		// takes taps, and its first child is the one tapped.
		ViewGroup tapLayer = (ViewGroup) ((ViewGroup) ready.getView()).getChildAt(2);
		tapLayer.getChildAt(0).performClick();
		assertTrue(nextStarted().getStringExtra("INFO_URL").startsWith(server.getBaseUrl() + "/landing/"));
		assertTrue(statuses.contains(5));
	}

	@Test
	public void fullScreenAdShowsOpensItsPageOnATapAndItsCountdownClosesIt() throws Exception {
		FullScreenAd full = new FullScreenAd(InterstitialFullActivity.class);
		full.setListener(listener);
		final List<Integer> otherStatuses = new CopyOnWriteArrayList<>();
		new FullScreenAd(InterstitialFullActivity.class).setListener((status, extra) -> otherStatuses.add(status));
		full.start("full");
		waitFor(() -> statuses.contains(4));
		// A loaded full-screen ad is reported by isContentReady, where AdDisplayManager uses
		// isReady.
		assertTrue(full.isContentReady());

		full.show();
		Intent shown = nextStarted();
		assertEquals(InterstitialFullActivity.class.getName(), shown.getComponent().getClassName());
		ActivityController<InterstitialFullActivity> controller = Robolectric.buildActivity(InterstitialFullActivity.class, shown).setup();
		// In the full-screen layout the tap layer is child 1.
		ViewGroup tapLayer = (ViewGroup) ((ViewGroup) ready.getView()).getChildAt(1);
		tapLayer.getChildAt(0).performClick();
		assertTrue(nextStarted().getStringExtra("INFO_URL").startsWith(server.getBaseUrl() + "/landing/"));
		assertTrue(statuses.contains(5));
		// The countdown leaves the activity open for 3.5 s of clock after the tap and finishes it
		// within 2 s more.
		advance(3500);
		assertFalse(controller.get().isFinishing());
		advance(2000);
		assertTrue(controller.get().isFinishing());
		// The activity is taken through destroy by hand, and status 8 is awaited after that.
		controller.pause().stop().destroy();
		waitFor(() -> statuses.contains(8));
		assertTrue(otherStatuses.isEmpty());
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(FullScreenAd.AdActivity.class.getName() + ".BROAD_CLOSED")).isEmpty());
	}

	@Test
	public void landingPageOpensInTheWebViewAndAnApkIsDownloadedAndInstalled() throws Exception {
		String url = server.getBaseUrl() + "/landing/7";
		InfoWebActivity.displayInfo(activity, url, "Ad 7");
		Intent page = nextStarted();
		// The landing URL opens in a WebView inside AdInfoActivity's content, and Robolectric
		// records the last URL that WebView loaded.
		Activity web = Robolectric.buildActivity(AdInfoActivity.class, page).setup().get();
		ViewGroup content = web.findViewById(android.R.id.content);
		WebView webView = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());

		// With storage mounted and both permissions granted, an .apk URL is queued with
		// DownloadManager; the query's first row is that download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		InfoWebActivity.displayInfo(activity, server.getBaseUrl() + "/app/game.apk", "game");
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor download = downloads.query(new DownloadManager.Query());
		assertTrue(download.moveToFirst());
		assertEquals(server.getBaseUrl() + "/app/game.apk", download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));

		long id = download.getLong(download.getColumnIndex(DownloadManager.COLUMN_ID));
		// The test sends the completion broadcast itself, with the queued download's id, and the
		// library answers with an install intent.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		Intent install = nextStarted();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The APK is handed over through a FileProvider whose authority is the package name plus
		// .norrira.apkdn.fileprovider.
		assertEquals(app.getPackageName() + ".norrira.apkdn.fileprovider", install.getData().getAuthority());
	}

	@Test
	public void noAdReachesEveryListenerAsStatusOne() throws Exception {
		// Unit none answers every request with no ad.
		server.setNoAd("none");
		final List<Integer> nativeErrors = new CopyOnWriteArrayList<>();
		NorriraNative nativeAd = new NorriraNative(activity);
		nativeAd.setAdUnitID("none");
		nativeAd.setCallback(new NorriraNative.Callback() {
			@Override
			public void norriraNativeDidPreparedAd(NorriraNative ad, int error) {
				nativeErrors.add(error);
			}

			@Override
			public void norriraNativeDidSelected(NorriraNative ad) {
			}
		});
		nativeAd.load();
		AdManager manager = new AdManager(activity, false, new AdConfig(300, 250));
		manager.setListener(listener);
		manager.start("none");
		// Five loaders run on unit none (native, manager, banner, dialog and full screen), which
		// gives the five requests counted below.
		AdContainerView banner = new AdContainerView(activity, null);
		container.addView(banner);
		banner.setActionHandler(listener);
		banner.start("none");
		AdDisplayManager dialog = new AdDisplayManager(300, 250, InterstitialActivity.class);
		dialog.setListener(listener);
		dialog.start("none");
		FullScreenAd full = new FullScreenAd(InterstitialFullActivity.class);
		full.setListener(listener);
		full.start("none");

		// Each of the four listener-based loaders must report exactly one status, so statuses ends
		// at size 4.
		waitFor(() -> nativeErrors.size() == 1 && statuses.size() == 4);
		assertEquals(1, (int) nativeErrors.get(0));
		for (int status : statuses) assertEquals(1, status);
		assertEquals(5, server.count("request", "none"));
		banner.stop();
	}

	@Test
	public void aRequestWithARevokedTokenGetsANewTokenAndIsRetried() throws Exception {
		// Waits until a token is held, so the revocation hits a token in use.
		waitFor(() -> TokenManager.getToken() != null);
		server.revokeTokens();
		AdManager manager = new AdManager(activity, false, new AdConfig(300, 250));
		manager.setListener(listener);
		manager.start("renew");
		waitFor(() -> statuses.contains(4));
		// The first request is refused for its token, a new token is fetched and the request is
		// sent again. That makes two requests, and the listener sees only [2, 4], with nothing for
		// the refused attempt.
		assertEquals(2, server.count("request", "renew"));
		assertEquals("[2, 4]", statuses.toString());
	}

	@Test(timeout = 20000)
	public void aShellCommandWithMoreOutputThanAPipeHoldsReturnsAllOfIt() {
		// Each stream gets 200000 bytes of "out" or "err" lines, more than a pipe buffer holds, so
		// both streams have to be read while the command runs; if they aren't, the command blocks
		// and the 20 s timeout ends the test.
		ShellUtils.CommandResult result = ShellUtils.runCommand("yes out | head -c 200000; yes err | head -c 200000 >&2", false);
		assertEquals(0, result.exitCode);
		// 50000 lines of four bytes each, with their newlines dropped, leave 50000 × 3 = 150000
		// characters per stream.
		assertEquals(150000, result.output.length());
		assertEquals(150000, result.errorOutput.length());
	}
}
