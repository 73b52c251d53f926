/*
 * Stores a username and password through UserPreferences and reads the password back unchanged. It
 * then scans the raw "configs" shared preferences to show that neither value is kept there as
 * given.
 */
package com.ixvitec.icare.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The stored login is kept encoded: the account jobs only see it read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserPreferencesTest {

	@Test
	public void theStoredLoginIsNeverKeptAsGiven() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UserPreferences.setUsername(context, "13800000000");
		UserPreferences.setUserPassword(context, "secret1");

		assertEquals("secret1", UserPreferences.getUserPassword(context));
		// Only the raw map is checked here, without UserPreferences' read-back.
		assertFalse(context.getSharedPreferences("configs", Context.MODE_PRIVATE).getAll().containsValue("secret1"));
		assertFalse(context.getSharedPreferences("configs", Context.MODE_PRIVATE).getAll().containsValue("13800000000"));
	}
}
