/*
 * Gives every screen a fixed startup order. onCreate registers the activity with ActivityManager,
 * inflates the layout from setLayoutId, then calls initViews and initData, so subclasses find
 * their views before loading data into them. onDestroy removes the activity from ActivityManager
 * again. The class also offers helpers for toasts, hiding the soft keyboard, starting screens with
 * a fade transition, and handling an expired token by clearing the stored user and returning to
 * login.
 */
package com.ixvitec.icare.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.ixvitec.icare.app.XTechApplication;
import com.ixvitec.icare.app.util.ActivityManager;
import com.ixvitec.icare.app.util.ToastUtil;
import com.ixvitec.icare.app.util.UserPreferences;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Read once, when the activity object is constructed, through the static accessor.
     */
    private XTechApplication application = XTechApplication.getApplication();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any subclass hook runs; the matching finishActivity call is in
        // onDestroy.
        ActivityManager.addActivity(this);
        this.setContentView(setLayoutId());
        initViews();
        initData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the screen, and the superclass still gets the event afterwards.
            case android.R.id.home:
                finish();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here and the event is consumed, so the superclass key handling does not
        // run for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.finishActivity(this);
    }

    protected void hintKbTwo() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Does nothing unless the input method is active and a focused view with a window token
        // exists.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    protected final XTechApplication getXTechApplication(){
        return application;
    }

    protected final void showShortToast(String message){
        ToastUtil.showShortMessage(this, message);
    }

    protected final void showLongToast(String message){
        ToastUtil.showLongMessage(this, message);
    }

    protected final void startActivityWithoutFinish(Activity activity, Class<?> cls){
        startActivityWithoutFinish(activity, cls, null);
    }

    protected final void startActivityWithoutFinish(Activity activity, Class<?> cls, Bundle bundle){
        startActivity(activity, cls, bundle, false);
    }

    protected final void startActivityWithFinish(Activity activity, Class<?> cls){
        startActivityWithFinish(activity, cls, null);
    }

    protected final void startActivityWithFinish(Activity activity, Class<?> cls, Bundle bundle){
        startActivity(activity, cls, bundle, true);
    }

    /**
     * The new screen is started before `from` is finished; a null bundle adds no extras. The fade
     * transition is applied to this activity, even when `from` is a different one.
     */
    protected final void startActivity(Activity from, Class<?> cls, Bundle bundle, boolean isFinish){
        Intent intent = new Intent(from, cls);
        if(bundle != null) {
            intent.putExtras(bundle);
        }
        from.startActivity(intent);
        if (isFinish){
            from.finish();
        }
        overridePendingTransition(android.R.anim.fade_in,  android.R.anim.fade_out);
    }

    /**
     * Declared for subclasses, but onCreate never calls it.
     */
    protected abstract void beforeSetContentView();

    protected abstract int setLayoutId();

    protected abstract void initViews();

    protected abstract void initData();

    /**
     * Clears the saved user first, then opens LoginActivity and finishes the given activity.
     */
    protected final void tokenInvalidAction(Activity activity){
        UserPreferences.clearUser(this);
        startActivityWithFinish(activity, LoginActivity.class);
    }
}
