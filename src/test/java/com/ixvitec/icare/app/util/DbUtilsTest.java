/*
 * Runs DbUtils' insert, query by column, update and delete on Exam rows in one pass. Two phones
 * are used so that each query shows it returns only the matching rows.
 */
package com.ixvitec.icare.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvitec.icare.app.util.physicalexamination.entity.Exam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The local exam history as the exam screens keep it (the application opens the store). */
@RunWith(RobolectricTestRunner.class)
public class DbUtilsTest {

	@Test
	public void keepsFindsUpdatesAndDeletesAnExam() {
		Exam exam = new Exam();
		exam.setPhone("13800000000");
		exam.setHeartRate("72");
		exam.setStep(1);
		DbUtils.insert(exam);
		Exam other = new Exam();
		other.setPhone("13900000000");
		DbUtils.insert(other);

		List<Exam> mine = byPhone("13800000000");
		assertEquals(1, mine.size());
		assertEquals("72", mine.get(0).getHeartRate());
		assertFalse(mine.get(0).isReport());

		// after a submit the same object is saved again (ExamStepOne, ExamStepTwo)
		exam.setReport(true);
		exam.setStep(2);
		DbUtils.update(exam);
		Exam saved = byPhone("13800000000").get(0);
		assertTrue(saved.isReport());
		assertEquals(2, saved.getStep());
		// going back from a step saves it again: still the one row
		DbUtils.insert(saved);
		// Inserting an object whose row already exists must not add a second row: the count for
		// this phone stays 1.
		assertEquals(1, byPhone("13800000000").size());

		// a long press in the history deletes the row it shows
		DbUtils.delete(saved);
		assertTrue(byPhone("13800000000").isEmpty());
		// Deleting one phone's row leaves the other phone's row in place.
		assertEquals(1, byPhone("13900000000").size());
	}

	private static List<Exam> byPhone(String phone) {
		// Rows whose phone column equals the given value.
		return DbUtils.getQueryByWhere(Exam.class, "phone", new String[]{phone});
	}
}
