/*
 * Calls the app's HTTP task classes directly against the server the Backend class rule provides.
 * Each call gets an Outcome, which records the callback and blocks until it arrives. Requests are
 * string maps: params builds them from key/value pairs, and with adds the logged-in user's ID and
 * token. logIn is the shared first step that yields that token. The tests cover registration and
 * sharing, news and comments, report submission, and the wrong-password and stale-token paths.
 */
package com.ixvitec.icare.app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.ixvitec.icare.app.entity.CommentAdd;
import com.ixvitec.icare.app.entity.CommentList;
import com.ixvitec.icare.app.entity.News;
import com.ixvitec.icare.app.entity.NewsList;
import com.ixvitec.icare.app.entity.Report;
import com.ixvitec.icare.app.entity.ReportList;
import com.ixvitec.icare.app.entity.ReportResultData;
import com.ixvitec.icare.app.entity.ShareData;
import com.ixvitec.icare.app.entity.User;
import com.ixvitec.icare.app.entity.UserInfo;
import com.ixvitec.icare.app.http.listener.HttpResponseListener;
import com.ixvitec.icare.app.http.listener.TokenInvalidListener;
import com.ixvitec.icare.app.util.Utils;
import com.ixvitec.icare.app.testing.Backend;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/** The app's own HTTP tasks against the backend stand-in, as its screens call them. */
@RunWith(RobolectricTestRunner.class)
public class HttpTasksTest {

	@ClassRule
	public static final Backend BACKEND = new Backend();

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void registerThenLogInAndGetTheShareLink() throws Exception {
		HashMap<String, String> reg = params("Telphone", "13700000042", "PassWord", "abc123",
				"ReferralCode", "13800000000", "TrueName", "Lin");
		Outcome<UserInfo> registered = new Outcome<>();
		new UserHttpTask(context).register("register", reg, registered);
		// Result code 1 marks success; the wrong-password test shows code 0 for a refusal.
		assertEquals(1, registered.await().getResultCode());

		User user = logIn("13700000042", "abc123").getData();
		assertEquals("Lin", user.getUserName());

		Outcome<ShareData> share = new Outcome<>();
		new ShareHttpTask(context).getShareInfo("share", params("token", user.getUserToken(), "typeid", "1",
				"shareid", String.valueOf(user.getUserID())), share);
		// The share URL must end with the user's ID as its last path segment.
		assertTrue(share.await().getData().getShareUrl().endsWith("/" + user.getUserID()));
	}

	@Test
	public void readNewsAndAddAComment() throws Exception {
		User user = logIn("13800000000", "123456").getData();
		Outcome<NewsList> list = new Outcome<>();
		new NewsHttpTask(context).getNews("news", with(user, "cid", "1", "page", "1"), list);
		News first = list.await().getData().getNewslist().get(0);
		assertEquals("101", first.getArticleID());
		assertNotNull(Utils.toDate(first.getPosttime()));

		CommentHttpTask comments = new CommentHttpTask(context);
		Outcome<CommentAdd> added = new Outcome<>();
		comments.addComment("add", with(user, "id", first.getArticleID(), "comment", "Good advice"), added);
		assertEquals(1, added.await().getResultCode());
		Outcome<CommentList> read = new Outcome<>();
		comments.getCommentList("comments", with(user, "id", first.getArticleID(), "page", "1"), read);
		assertEquals("Good advice", read.await().getData().getCommentlist().get(0).getArticlecomment());
	}

	@Test
	public void aSubmittedExamIsAmongThePendingReports() throws Exception {
		User user = logIn("13800000000", "123456").getData();
		ReportHttpTask reports = new ReportHttpTask(context);
		Outcome<ReportResultData> submitted = new Outcome<>();
		reports.submitReport("submit", with(user, "BloodOx", "97", "Bloodviscosity", "4.1", "BMI", "21.5",
				"heartRate", "75", "H_bloodpresure", "121", "L_bloodpresure", "79", "height", "170", "weight", "62",
				"step", "0"), submitted);
		assertTrue(submitted.await().getData().isIsreported());

		Outcome<ReportList> pending = new Outcome<>();
		reports.getPendingReports("pending", with(user, "page", "1"), pending);
		Report newest = pending.await().getData().getReportlist().get(0);
		// The value sent as heartRate comes back through getL_heartRate on the newest pending
		// report, at index 0.
		assertEquals("75", newest.getL_heartRate());
		assertEquals("121", newest.getH_bloodpresure());
	}

	@Test
	public void wrongPasswordAndBadTokenTakeTheErrorPaths() throws Exception {
		// A wrong password is an answer with the server's message, not a user.
		UserInfo refused = logIn("13800000000", "wrong");
		assertEquals(0, refused.getResultCode());
		assertFalse(refused.getResultMessage().isEmpty());
		assertNull(refused.getData());

		// A bad token goes to the token-invalid listener only.
		Outcome<NewsList> news = new Outcome<>();
		NewsHttpTask task = new NewsHttpTask(context);
		// One Outcome serves as both listeners, so either callback ends the await.
		task.setTokenInvalidListener(news);
		task.getNews("news", params("cid", "1", "page", "1", "UserID", "1", "UserToken", "stale"), news);
		// await returns the value field, which stays null unless onSuccess stored a result.
		assertNull(news.await());
		assertTrue(news.tokenInvalid);
	}

	private UserInfo logIn(String phone, String password) throws Exception {
		Outcome<UserInfo> login = new Outcome<>();
		new UserHttpTask(context).login("login", params("UserName", phone, "UserPass", password), login);
		return login.await();
	}

	private static HashMap<String, String> with(User user, String... keyValues) {
		// The keyValues entries go in first, so a UserID or UserToken passed there is replaced by
		// the user's own.
		HashMap<String, String> map = params(keyValues);
		map.put("UserID", String.valueOf(user.getUserID()));
		map.put("UserToken", user.getUserToken());
		return map;
	}

	private static HashMap<String, String> params(String... keyValues) {
		HashMap<String, String> map = new HashMap<>();
		// Reads pairs at even indexes. An odd count throws ArrayIndexOutOfBoundsException on the
		// last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/** What a task handed back, once the main thread has run its callbacks. */
	private static class Outcome<T> implements HttpResponseListener<T>, TokenInvalidListener {
		/**
		 * await's loop reads done on every pass; volatile makes each callback's write visible to
		 * that read.
		 */
		private volatile boolean done;
		private T value;
		private Throwable error;
		/**
		 * Package-visible, so the stale-token test reads it after await returns.
		 */
		boolean tokenInvalid;

		@Override
		public void onSuccess(T object) {
			value = object;
			done = true;
		}

		@Override
		public void onError(Throwable throwable) {
			error = throwable;
			done = true;
		}

		@Override
		public void tokenInvalid() {
			tokenInvalid = true;
			done = true;
		}

		T await() throws InterruptedException {
			// Waits at most 10 s, idling the main looper every 5 ms so that callbacks posted there
			// run. No answer by then fails the first assertion, and a stored onError throwable
			// fails the second.
			long end = System.currentTimeMillis() + 10000;
			while (!done && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			}
			assertTrue("no answer", done);
			assertNull(error);
			return value;
		}
	}
}
