/*
 * Shows today's step count with plan progress, distance and calories, first from the stored day
 * row and then live from a bound StepService. Binding yields a Messenger, and requestSteps sends
 * it MSG_FROM_CLIENT with replyTo set to this screen's Messenger. Each MSG_FROM_SERVER reply
 * updates the views and schedules the next request one second later. This polling loop runs until
 * onDestroy clears the handler.
 */
package com.ixvitec.icare.app.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.service.StepService;
import com.ixvitec.icare.app.util.DbUtils;
import com.ixvitec.icare.app.util.UserPreferences;
import com.ixvitec.icare.app.util.steps.Constant;
import com.ixvitec.icare.app.util.steps.SharedPreferencesUtils;
import com.ixvitec.icare.app.util.steps.entity.StepData;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 今日步数: today's steps against the walking plan ("planWalk_QTY", 7000 by default), with the
 * distance and calories worked out as on the home card. It asks StepService for the live count.
 */
public class StepsActivity extends BaseActivity {

    /**
     * Calories burned per kg of weight per km walked.
     */
    private static final double METRIC_WALKING_FACTOR = 0.708;
    /**
     * Delay in milliseconds between a reply and the next request.
     */
    private static final long REQUEST_INTERVAL = 1000;

    private TextView tvSteps, tvPlan, tvPercent, tvKm, tvKcal;
    private ProgressBar progressBar;
    private int plan;
    private String weight;

    private Messenger serviceMessenger;
    private boolean bound;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.MSG_FROM_SERVER:
                    showSteps(msg.getData().getInt(StepService.KEY_STEP));
                    // The next poll is scheduled only after a reply, so requests never overlap; if
                    // the service stops replying, the loop stops.
                    sendEmptyMessageDelayed(Constant.REQUEST_SERVER, REQUEST_INTERVAL);
                    break;
                case Constant.REQUEST_SERVER:
                    requestSteps();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };
    private final Messenger clientMessenger = new Messenger(handler);

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder leaves serviceMessenger null, and requestSteps then does nothing.
            if (service != null) {
                serviceMessenger = new Messenger(service);
                requestSteps();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
        }
    };

    @Override
    protected void beforeSetContentView() {
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_steps;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.activity_steps_back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSteps = (TextView) findViewById(R.id.activity_steps_count_tv);
        tvPlan = (TextView) findViewById(R.id.activity_steps_plan_tv);
        tvPercent = (TextView) findViewById(R.id.activity_steps_percent_tv);
        tvKm = (TextView) findViewById(R.id.activity_steps_km_tv);
        tvKcal = (TextView) findViewById(R.id.activity_steps_kcal_tv);
        progressBar = (ProgressBar) findViewById(R.id.activity_steps_progress);
    }

    @Override
    protected void initData() {
        // The plan is stored as a string, with "7000" as the default; parseInt throws
        // NumberFormatException for a non-numeric stored value.
        plan = Integer.parseInt((String) new SharedPreferencesUtils(this).getParam("planWalk_QTY", "7000"));
        try {
            weight = UserPreferences.getUserWeight(this);
        } catch (Exception e) {
            weight = null;
        }
        tvPlan.setText(getString(R.string.steps_plan, plan));
        // The bar counts raw steps against the plan, so it is full at the plan and stays full past
        // it.
        progressBar.setMax(plan);
        // Shows the stored count at once, before the service answers.
        showSteps(storedSteps());
        // BIND_AUTO_CREATE creates the service if needed; bound records whether onDestroy must
        // call unbindService.
        bound = bindService(new Intent(this, StepService.class), connection, Context.BIND_AUTO_CREATE);
    }

    private void requestSteps() {
        if (serviceMessenger == null) {
            return;
        }
        Message msg = Message.obtain(null, Constant.MSG_FROM_CLIENT);
        // The service replies to this Messenger, which delivers to handler on the main thread.
        msg.replyTo = clientMessenger;
        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
        }
    }

    private void showSteps(int steps) {
        tvSteps.setText(String.valueOf(steps));
        progressBar.setProgress(steps);
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        // The percentage has up to two decimals, e.g. 3500 of 7000 shows 50%.
        tvPercent.setText(numberFormat.format((float) steps / plan * 100) + "%");
        // 0.65 m a step
        tvKm.setText(String.valueOf(Math.round(0.00065 * steps * 100.0) / 100.0));
        // 走路热量（kcal）＝体重（kg）×距离（公里）×0.708
        double perStep = (!TextUtils.isEmpty(weight) ? Integer.parseInt(weight) : 60) * METRIC_WALKING_FACTOR * 65 / 100 / 1000;
        tvKcal.setText(String.valueOf(Math.round(perStep * steps * 100.0) / 100.0));
    }

    /** Today's row as the home card reads it: exactly one row gives the count, else 0. */
    private int storedSteps() {
        try {
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
            List<StepData> list = DbUtils.getQueryByWhere(StepData.class, "today", new String[]{today});
            // No rows or several rows give 0, and a non-numeric step value also ends in 0 through
            // the catch.
            return list.size() == 1 ? Integer.parseInt(list.get(0).getStep()) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages, including the next scheduled request, which ends the poll loop.
        handler.removeCallbacksAndMessages(null);
        // unbindService is called only when bindService returned true.
        if (bound) {
            unbindService(connection);
        }
    }
}
