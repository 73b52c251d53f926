package com.ixvitec.icare.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import com.ixvitec.icare.app.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserPreferencesTest {

	@Test
	public void keepsAndClearsTheSignedInUser() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		User user = new User();
		user.setUserName("Ann");
		UserPreferences.setUsername(context, "13800000000");
		UserPreferences.setUserPassword(context, "secret1");
		UserPreferences.setUser(context, user);

		assertEquals("13800000000", UserPreferences.getUsername(context));
		assertEquals("secret1", UserPreferences.getUserPassword(context));
		assertEquals("Ann", ((User) UserPreferences.getUser(context)).getUserName());
		// values are stored encoded, never as given
		assertFalse(context.getSharedPreferences("configs", Context.MODE_PRIVATE)
				.getAll().containsValue("secret1"));

		UserPreferences.clear(context);
		assertEquals("", UserPreferences.getUsername(context));
		assertEquals("", UserPreferences.getUserPassword(context));
	}
}
