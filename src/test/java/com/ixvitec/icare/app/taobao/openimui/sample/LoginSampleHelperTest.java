package com.ixvitec.icare.app.taobao.openimui.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.mobileim.YWSDK;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.login.YWLoginState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginSampleHelperTest {
	private final StringBuilder outcome = new StringBuilder();
	private final IWxCallback callback = new IWxCallback() {
		@Override
		public void onSuccess(Object... result) {
			outcome.append("ok;");
		}

		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onError(int code, String info) {
			outcome.append("error;");
		}
	};

	@Before
	public void setUp() {
		YWSDK.reset();
		LoginSampleHelper.getInstance().initSDK(RuntimeEnvironment.getApplication());
	}

	@Test
	public void logsTheUserInAndOutOfItsKit() {
		LoginSampleHelper helper = LoginSampleHelper.getInstance();
		helper.login_Sample("13800000001", "md5", LoginSampleHelper.APP_KEY, callback);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ok;", outcome.toString());
		assertSame(YWSDK.getIMKit("13800000001", LoginSampleHelper.APP_KEY), helper.getIMKit());
		assertEquals(YWLoginState.success, helper.getIMKit().getLoginService().getLoginState());

		helper.loginOut_Sample();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(YWLoginState.idle, helper.getIMKit().getLoginService().getLoginState());

		// a user the IM service refuses gets the error callback and stays signed out
		YWSDK.refuse("13800000002");
		helper.login_Sample("13800000002", "md5", LoginSampleHelper.APP_KEY, callback);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ok;error;", outcome.toString());
		assertEquals(YWLoginState.fail, helper.getIMKit().getLoginService().getLoginState());
	}

	@Test
	public void addsACustomConversationOnce() {
		LoginSampleHelper.getInstance().initIMKit("13800000003", LoginSampleHelper.APP_KEY);
		CustomConversationHelper.addCustomConversation("sysfrdreq", null);
		CustomConversationHelper.addCustomConversation("sysfrdreq", "new friend request");

		IYWConversationService service = LoginSampleHelper.getInstance().getIMKit().getConversationService();
		assertEquals(1, service.getConversationList().size());
		assertEquals(YWConversationType.Custom, service.getConversationList().get(0).getConversationType());
		assertEquals("new friend request", service.getConversationList().get(0).getLatestContent());
	}
}
