/*
 * Shows a fixed layout whose only wired control is a back view that finishes the activity;
 * beforeSetContentView and initData stay empty because the page loads no data.
 */
package com.ixvitec.icare.app.activity;

import android.view.View;

import com.ixvitec.icare.app.R;

/**
 * 睡眠: the sleep page of the home card. Nothing records sleep yet, so it says so.
 */
public class SleepActivity extends BaseActivity {

    @Override
    protected void beforeSetContentView() {
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_sleep;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.activity_sleep_back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
    }
}
