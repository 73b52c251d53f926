/*
 * Exercises the vision screens end to end, starting from the logged-in home screen that
 * HomeJobsTest's helpers give. The tumbling-E test is answered by reading the final rotation of
 * the E image's animation. The intent it starts is fed into the result screen. One test starts
 * from a stored exam in the history list and checks the submitted report. Another switches to the
 * second tab and types five plate answers. The Backend class rule serves the network calls for all
 * three tests.
 */
package com.ixvitec.icare.app.activity;

import static com.ixvitec.icare.app.activity.HomeJobsTest.drag;
import static com.ixvitec.icare.app.activity.HomeJobsTest.logIn;
import static com.ixvitec.icare.app.activity.HomeJobsTest.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.testing.AppRun;
import com.ixvitec.icare.app.testing.Backend;
import com.ixvitec.icare.app.util.DbUtils;
import com.ixvitec.icare.app.util.physicalexamination.entity.Exam;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The tumbling-E vision test, its result and report, and the vision and colour-blindness tabs. */
@RunWith(RobolectricTestRunner.class)
public class VisionJobsTest {

	@ClassRule
	public static final Backend BACKEND = new Backend();

	/**
	 * Ordered by direction, 0 up to 3 left, so the value from pointing picks the matching button
	 * directly and (seen + 2) % 4 is the opposite arrow.
	 */
	private static final int[] ARROWS = {R.id.fragment_vision_test_up_btn, R.id.fragment_vision_test_right_btn,
			R.id.fragment_vision_test_down_btn, R.id.fragment_vision_test_left_btn};

	/** Where the E's open side points as drawn (0 up, 1 right, 2 down, 3 left): the picture points right, turned. */
	private static int pointing(Activity screen) {
		Transformation turned = new Transformation();
		// The animation is sampled at a time far past any duration, which gives its final
		// transform: the rotation the E is left at.
		screen.findViewById(R.id.fragment_vision_test_e_iv).getAnimation().getTransformation(Long.MAX_VALUE / 2, turned);
		float[] m = new float[9];
		turned.getMatrix().getValues(m);
		// The angle is atan2 of the matrix's skew-y and scale-x entries, rounded to whole quarter
		// turns. For example, a 90° turn gives quarters = 1.
		long quarters = Math.round(Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])) / 90);
		// Adds 1 because the unturned picture points right, then folds the result into 0..3 even
		// for negative turns. For example, -180° gives quarters -2, so 1 - 2 = -1, -1 % 4 = -1,
		// plus 4 is 3, which is left.
		return (int) (((1 + quarters) % 4 + 4) % 4);
	}

	/** Presses the arrow the E points to, or the opposite one. */
	private static void answer(Activity screen, boolean right) {
		int seen = pointing(screen);
		screen.findViewById(ARROWS[right ? seen : (seen + 2) % 4]).performClick();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void theVisionTestFromHomeGivesVisionAndMyopia() throws Exception {
		// Tile 0 of the home screen leads to the vision test. tapTile hands back the intent the
		// tile started.
		Intent tile = tapTile(logIn(), 0);
		assertEquals(VisualAcuityTestActivity.class.getName(), tile.getComponent().getClassName());
		// its first tab is the vision test
		VisualAcuityTestActivity test = Robolectric.buildActivity(VisualAcuityTestActivity.class, tile).setup().get();
		// the ruler brings the 4.8 line, three right there go a line down, four wrong end the test on 4.8
		drag(test.findViewById(R.id.fragment_vision_test_ruler), -5 * 8 * test.getResources().getDisplayMetrics().density, 0);
		assertEquals("视力 4.8(0.6)", text(test, R.id.fragment_vision_test_vision_tv));
		for (int i = 0; i < 3; i++) {
			answer(test, true);
		}
		assertEquals("视力 4.9(0.8)", text(test, R.id.fragment_vision_test_vision_tv));
		for (int i = 0; i < 4; i++) {
			answer(test, false);
		}
		// After the fourth wrong answer the test has already started the result screen, passing
		// the vision and myopia as string extras.
		Intent next = shadowOf(test).getNextStartedActivity();
		assertEquals("0.6", next.getStringExtra("vision"));
		assertEquals("150", next.getStringExtra("myopia"));
		VisualTestResultActivity result = Robolectric.buildActivity(VisualTestResultActivity.class, next).setup().get();
		assertEquals("0.6", text(result, R.id.activity_vision_test_result_tv));
		assertEquals("150度", text(result, R.id.activity_vision_test_result_myopia_tv));
		assertEquals("完成", text(result, R.id.activity_vision_test_result_complete_btn));
		result.findViewById(R.id.activity_vision_test_result_complete_btn).performClick();
		assertTrue(result.isFinishing());
	}

	@Test
	public void aVisionTestForAReportSubmitsTheVisionEvenWhenNoLineIsRead() throws Exception {
		MainActivity main = logIn();
		// Stores one exam at step 2 in the local database, so the history tile (tile 7) lists
		// exactly one row. Clicking that row opens ExamStepThreeActivity below.
		Exam exam = new Exam();
		exam.setPhone("13800000000");
		exam.setHeartRate("72");
		exam.setBmi("22.49");
		exam.setDate(String.valueOf(System.currentTimeMillis()));
		exam.setStep(2);
		DbUtils.insert(exam);
		ExamHistoryActivity history = Robolectric.buildActivity(ExamHistoryActivity.class, tapTile(main, 7)).setup().get();
		final ListView list = (ListView) history.findViewById(R.id.activity_exam_history_lv);
		// The list is not filled at once, so AppRun.until waits until it holds the one stored
		// exam.
		AppRun.until("the history", () -> list.getCount() == 1);
		list.performItemClick(null, 0, 0);
		ExamStepThreeActivity test = Robolectric.buildActivity(ExamStepThreeActivity.class,
				shadowOf(history).getNextStartedActivity()).setup().get();
		// not one E read: the test steps down to the largest and ends there
		Intent next = null;
		// At most 20 wrong answers are given. The loop stops at the first answer after which a
		// started activity appears.
		for (int i = 0; i < 20 && next == null; i++) {
			answer(test, false);
			next = shadowOf(test).getNextStartedActivity();
		}
		assertEquals("0.1", next.getStringExtra("vision"));
		VisualTestResultActivity result = Robolectric.buildActivity(VisualTestResultActivity.class, next).setup().get();
		assertEquals("650度以上", text(result, R.id.activity_vision_test_result_myopia_tv));
		assertEquals("提交报告", text(result, R.id.activity_vision_test_result_complete_btn));
		result.findViewById(R.id.activity_vision_test_result_complete_btn).performClick();
		// The screen finishes only after the submit, so the test waits on isFinishing before
		// reading the newest pending report from the server.
		AppRun.until("the submit", result::isFinishing);
		assertEquals("0.1", ExamJobsTest.newestPending().getL_vision());
		// The reloaded list must still hold one row, now marked as a report, and that row carries
		// the submitted vision.
		AppRun.until("the history after the submit", () -> list.getCount() == 1 && ((Exam) list.getItemAtPosition(0)).isReport());
		assertEquals("0.1", ((Exam) list.getItemAtPosition(0)).getVision());
	}

	@Test
	public void theVisionTileReachesTheColourBlindnessTab() throws Exception {
		VisualAcuityTestActivity tabs = Robolectric.buildActivity(VisualAcuityTestActivity.class, tapTile(logIn(), 0)).setup().get();
		// Page 1 of the pager is the colour-blindness tab. One second of looper time lets that
		// page be created and shown before its button is used.
		tabs.getViewPager().setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View nextPlate = tabs.findViewById(R.id.fragment_color_blindness_next_btn);
		assertTrue(nextPlate.isShown());
		nextPlate.performClick(); // nothing typed yet
		assertEquals("请输入您看到的数字", AppRun.latestToast());
		EditText answer = (EditText) tabs.findViewById(R.id.fragment_color_blindness_answer_edt);
		// Five plates are answered in order, and the expected result text counts four of the five
		// as right.
		for (String seen : new String[]{"12", "8", "29", "5", "47"}) {
			answer.setText(seen);
			nextPlate.performClick();
		}
		assertEquals("共5张，您答对了4张。\n您可能有红绿色弱，请到眼科做全面检查。",
				text(tabs, R.id.fragment_color_blindness_result_tv));
	}
}
