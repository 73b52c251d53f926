/*
 * Robolectric tests of the Solution tab. Each test logs in through MainScreen and reads the news
 * lists row by row through their adapters. titles and comments wait until a list holds enough
 * rows, then join the rows' text with spaces, so each assertion compares a single string. Some
 * tests bend the environment through system properties: okgo.server points requests at a dead
 * port, and backend.data gives a restarted backend other files. forgetOtherData clears
 * backend.data after every test.
 */
package com.ixvitec.icare.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.testing.AppRun;
import com.ixvitec.icare.app.testing.Backend;
import com.ixvitec.icare.app.widget.pulltorefresh.PullToRefreshListView;
import com.ixvitec.stub.backend.BackendServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The Solution tab's news lists and an article with its comments. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {
	/**
	 * Index of the Solution tab, as passed to MainScreen.tab.
	 */
	private static final int SOLUTION = 1;

	/**
	 * Holds the files that a test hands to the backend through backend.data; JUnit deletes the
	 * folder after each test.
	 */
	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	@Rule
	public final Backend backend = new Backend();

	/**
	 * Runs after every test, so a test that points the backend at its own files does not carry
	 * that setting into the next test.
	 */
	@After
	public void forgetOtherData() {
		System.clearProperty("backend.data");
	}

	/** The diet list pages to its end, a pull reloads it and goes on paging; each list shows its own category. */
	@Test
	public void newsListsPageRefreshAndOpenAnArticle() throws Exception {
		MainActivity main = MainScreen.tab(MainScreen.logIn(), SOLUTION);
		PullToRefreshListView view = MainScreen.find(main, R.id.fragment_solution_viewpager, R.id.activity_diet_list);
		ListView list = view.getRefreshableView();
		// The first page brings three rows. titles waits for at least three, so this check holds
		// even if the second page has already arrived.
		assertEquals("早餐吃什么更健康 夏季饮食的五个要点 一周减脂餐搭配", titles(list, 3));
		// the first page's last row shows, so the next page follows by itself
		assertEquals("早餐吃什么更健康 夏季饮食的五个要点 一周减脂餐搭配 少盐饮食从厨房开始", titles(list, 4));
		MainScreen.scrollToEnd(list);
		MainScreen.allLoaded(list, 4);
		MainScreen.pullToRefresh(view);
		AppRun.until("the refresh to end", () -> view.getScrollY() == 0); // the header hides once the page is in
		// After the pull the list holds only the first page again, so the same three titles lead.
		assertEquals("早餐吃什么更健康 夏季饮食的五个要点 一周减脂餐搭配", titles(list, 3));
		// Waits for the fourth row, which returns only by paging again after the reload.
		titles(list, 4);
		MainScreen.scrollToEnd(list);
		MainScreen.allLoaded(list, 4);

		list.performItemClick(null, 4, 0); // the all-loaded footer opens nothing
		list.performItemClick(null, 1, 0);
		Intent detail = AppRun.nextStarted(main);
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The id extra comes from the clicked row's item, here row 1, the second title.
		assertEquals("102", detail.getStringExtra("id"));

		// the other lists ask for their own category; videos show as video rows
		ViewPager pager = (ViewPager) main.findViewById(R.id.fragment_solution_viewpager);
		// These are parallel arrays: pager page i + 1 holds lists[i], whose newest title is
		// newest[i]. Page 0 is the diet list already checked above.
		int[] lists = {R.id.activity_video_list, R.id.activity_infomation_list, R.id.activity_community_list, R.id.activity_discovery_list};
		String[] newest = {"五分钟颈椎放松操", "秋冬季节注意预防感冒", "我的跑步打卡第一百天", "步数和健康的关系"};
		for (int i = 0; i < lists.length; i++) {
			pager.setCurrentItem(i + 1);
			// Half a second of looper time lets the selected page's activity be built and start
			// its first load.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			ListView other = ((PullToRefreshListView) MainScreen.find(main, R.id.fragment_solution_viewpager, lists[i])).getRefreshableView();
			// Only the first title is compared; it is taken by splitting the joined titles on
			// spaces.
			assertEquals(newest[i], titles(other, 3).split(" ")[0]);
			// i == 0 is the video list, the only list whose first row shows llVideo.
			assertEquals(i == 0, other.getAdapter().getView(0, null, other).findViewById(R.id.llVideo).getVisibility() == View.VISIBLE);
		}
	}

	/** A first page that fits the screen does not stop the paging: the rest loads and the end shows. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void aFirstPageThatFitsTheScreenStillPagesToTheEnd() throws Exception {
		MainActivity main = MainScreen.tab(MainScreen.logIn(), SOLUTION);
		ListView list = ((PullToRefreshListView) MainScreen.find(main, R.id.fragment_solution_viewpager, R.id.activity_diet_list)).getRefreshableView();
		// the first page's last row shows: the next page comes unscrolled
		titles(list, 4);
		MainScreen.scrollToEnd(list);
		MainScreen.allLoaded(list, 4);
	}

	/** A next page that fails to come is asked for again when the end shows again (a screen where the first page does not reach the end). */
	@Test
	@Config(qualifiers = "w360dp-h300dp")
	public void aFailedNextPageIsAskedForAgain() throws Exception {
		MainActivity main = MainScreen.tab(MainScreen.logIn(), SOLUTION);
		ListView list = ((PullToRefreshListView) MainScreen.find(main, R.id.fragment_solution_viewpager, R.id.activity_diet_list)).getRefreshableView();
		titles(list, 3);
		// The current server is kept so it can be restored once the request has failed.
		String server = System.getProperty("okgo.server");
		// Binding port 0 takes a free port, and closing the socket at once leaves nothing
		// listening there, so the next-page request fails to connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("okgo.server", "http://localhost:" + closed.getLocalPort());
		}
		MainScreen.scrollToEnd(list);
		// The loading footer goes away once the failed request ends.
		AppRun.until("the loading footer gone", () -> list.getFooterViewsCount() == 0);
		System.setProperty("okgo.server", server);
		// The sleep and the idle give any retry the list might schedule time to appear. The count
		// of 3 is three rows with no footer, which shows no page was asked for.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("not asked again by itself", 3, list.getAdapter().getCount());
		// Scrolling to the top and back to the end shows the end anew; that is what makes the list
		// ask again, this time of the restored server.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		MainScreen.scrollToEnd(list);
		assertEquals("早餐吃什么更健康 夏季饮食的五个要点 一周减脂餐搭配 少盐饮食从厨房开始", titles(list, 4));
	}

	/** With no news at all, each list says so. */
	@Test
	public void aListWithoutNewsShowsTheEmptyMessage() throws Exception {
		// The backend is stopped and started again around setting backend.data. The folder holds
		// the usual users file, so login still works, and an empty news array.
		BackendServer.stop();
		File dir = data.newFolder();
		Files.copy(new File("stubs/data/backend/users.json").toPath(), new File(dir, "users.json").toPath());
		Files.write(new File(dir, "news.json").toPath(), "[]".getBytes(StandardCharsets.UTF_8));
		System.setProperty("backend.data", dir.getPath());
		BackendServer.start();
		MainActivity main = MainScreen.tab(MainScreen.logIn(), SOLUTION);
		View empty = MainScreen.find(main, R.id.fragment_solution_viewpager, R.id.activity_diet_empty_tv);
		AppRun.until("the empty message", () -> empty.getVisibility() == View.VISIBLE);
	}

	/** An article opens with its text and comments; a new comment shows in the list. */
	@Test
	public void anArticleShowsItsCommentsAndTakesANewOne() throws Exception {
		MainActivity main = MainScreen.tab(MainScreen.logIn(), SOLUTION);
		ListView list = ((PullToRefreshListView) MainScreen.find(main, R.id.fragment_solution_viewpager, R.id.activity_diet_list)).getRefreshableView();
		titles(list, 3);
		// Row 0 opens its article; the detail screen is built from the intent the main screen
		// started.
		list.performItemClick(null, 0, 0);
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, AppRun.nextStarted(main)).setup().get();
		// The article loads asynchronously, so the title is polled rather than read at once.
		AppRun.until("the article", () -> text(detail, R.id.header_news_detail_title_tv).equals("早餐吃什么更健康"));
		assertEquals("全麦面包、鸡蛋和牛奶搭配，能量平稳，饱腹时间长。", text(detail, R.id.header_news_detail_content_tv));
		// comments waits for exactly one comment row below the header views.
		assertEquals("很实用，收藏了。", comments(detail, 1));

		((EditText) detail.findViewById(R.id.activity_news_detail_comment_edt)).setText("明天就试试");
		detail.findViewById(R.id.activity_news_detail_send_btn).performClick();
		// The comment just sent comes first, ahead of the older one.
		assertEquals("明天就试试 很实用，收藏了。", comments(detail, 2));
		assertEquals("评论成功", AppRun.latestToast());
		// The input field is emptied after a successful send.
		assertEquals("", text(detail, R.id.activity_news_detail_comment_edt));
	}

	/** A blank comment is refused on the spot; a stale token on a news list sends the user to log in. */
	@Test
	public void blankCommentIsRefusedAndAStaleTokenLeadsToLogin() throws Exception {
		MainActivity main = MainScreen.tab(MainScreen.logIn(), SOLUTION);
		// Article 201 is opened directly, without going through a list.
		Intent open = new Intent(main, NewsDetailActivity.class).putExtra("id", "201");
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		comments(detail, 1);
		((EditText) detail.findViewById(R.id.activity_news_detail_comment_edt)).setText("   ");
		detail.findViewById(R.id.activity_news_detail_send_btn).performClick();
		assertEquals("请输入评论内容", AppRun.latestToast());
		// The button stays usable. After a second of looper time there is still one comment, so
		// nothing was added.
		assertTrue(detail.findViewById(R.id.activity_news_detail_send_btn).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("很实用，收藏了。", comments(detail, 1));

		// the backend drops the token; a pull on a news list then sends the user to log in
		PullToRefreshListView diet = MainScreen.find(main, R.id.fragment_solution_viewpager, R.id.activity_diet_list);
		// The list's first page must be in before the token is dropped, so the pull that follows
		// is a refresh and not the first load.
		titles(diet.getRefreshableView(), 3);
		MainScreen.dropToken(main);
		MainScreen.pullToRefresh(diet);
		MainScreen.loginOpens(main);
	}

	/** The titles of the first rows, once the list holds at least that many. */
	private static String titles(ListView list, int rows) throws Exception {
		// Footer rows are left out of the count, and at least rows is enough, so a list that has
		// already paged further still satisfies the wait. getView with a null convertView builds
		// each row fresh, so rows that are off screen can be read too.
		AppRun.until(rows + " articles", () -> list.getAdapter().getCount() - list.getFooterViewsCount() >= rows);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows; i++) {
			s.append(i > 0 ? " " : "").append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvTitle)).getText());
		}
		return s.toString();
	}

	/** The comment texts, newest first, once the article has that many. */
	private static String comments(NewsDetailActivity detail, int count) throws Exception {
		ListView list = (ListView) detail.findViewById(R.id.activity_news_detail_lv);
		// Here the count must match exactly. The header views come before the comments, so row
		// indexes are shifted by their number. With one header and two comments, the adapter count
		// is 3 and the comments sit at rows 1 and 2.
		AppRun.until(count + " comments", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == count);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < count; i++) {
			int row = list.getHeaderViewsCount() + i;
			s.append(i > 0 ? " " : "").append(((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.adapter_comment_title_tv)).getText());
		}
		return s.toString();
	}

	/**
	 * Reads a TextView or EditText on the detail screen as a plain string.
	 */
	private static String text(NewsDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}
}
