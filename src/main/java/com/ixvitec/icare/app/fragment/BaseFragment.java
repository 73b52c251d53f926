/*
 * Base fragment that gives subclasses a single way to open another activity. The four
 * startActivityWithoutFinish and startActivityWithFinish overloads all route to startActivity,
 * which attaches an optional Bundle, starts the target, optionally finishes the host and applies a
 * fade. failed and tokenInvalidAction reuse this path to send the user to LoginActivity.
 */
package com.ixvitec.icare.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixvitec.icare.app.activity.LoginActivity;
import com.ixvitec.icare.app.util.UserPreferences;

public class BaseFragment extends Fragment {
    protected final void startActivityWithoutFinish(Activity activity, Class<?> cls) {
        startActivityWithoutFinish(activity, cls, null);
    }

    /**
     * description：普通的跳转方式
     */

    protected final void startActivityWithoutFinish(Activity activity, Class<?> cls, Bundle bundle) {
        startActivity(activity, cls, bundle, false);
    }

    /**
     * description：以finish的方式跳转
     */

    protected final void startActivityWithFinish(Activity activity, Class<?> cls) {
        startActivityWithFinish(activity, cls, null);
    }

    /**
     * description：以finish的方式跳转
     */

    protected final void startActivityWithFinish(Activity activity, Class<?> cls, Bundle bundle) {
        startActivity(activity, cls, bundle, true);
    }


    protected final void startActivity(Activity activity, Class<?> cls, Bundle bundle, boolean isFinish) {
        Intent intent = new Intent(activity, cls);
        // A null bundle means the Intent carries no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        activity.startActivity(intent);
        if (isFinish) {
            activity.finish();
        }
        // The fade is set after startActivity and finish so Android applies it to this switch.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    protected final void failed(){
        // getActivity() returns null when the fragment is not attached, so call failed only while
        // attached.
        startActivityWithFinish(getActivity(), LoginActivity.class);
    }

    protected final void tokenInvalidAction(Activity activity) {
        // The stored user is cleared before LoginActivity starts and the host finishes.
        UserPreferences.clearUser(activity);
        startActivityWithFinish(activity, LoginActivity.class);
    }
}
