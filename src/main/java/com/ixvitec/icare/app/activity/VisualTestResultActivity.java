/*
 * Shows the result of a vision test passed in through Intent extras and, when the caller asks for
 * it, uploads a full health report built from an Exam plus today's step count. initData reads the
 * extras, sets the button label and the myopia section, and counts today's steps from the local
 * database. The complete button then either closes the screen or calls submit. On a successful
 * upload, submit marks the Exam as reported, saves it locally, broadcasts UPDATE_ACTION and closes
 * the screen. The activity also serves as ReportHttpTask's callback for a lost network and an
 * invalid token.
 */
package com.ixvitec.icare.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.UrlConstants;
import com.ixvitec.icare.app.entity.ReportResultData;
import com.ixvitec.icare.app.http.ReportHttpTask;
import com.ixvitec.icare.app.http.listener.HttpResponseListener;
import com.ixvitec.icare.app.http.listener.NetworkInstable;
import com.ixvitec.icare.app.http.listener.TokenInvalidListener;
import com.ixvitec.icare.app.util.DbUtils;
import com.ixvitec.icare.app.util.ToastUtil;
import com.ixvitec.icare.app.util.UserPreferences;
import com.ixvitec.icare.app.util.physicalexamination.entity.Exam;
import com.ixvitec.icare.app.util.steps.entity.StepData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Vision Test Result Activity
 */
public class VisualTestResultActivity extends BaseActivity implements NetworkInstable, TokenInvalidListener {
    /**
     * Tag that submit passes to submitReport and that onDestroy passes to cancel.
     */
    private static final String TAG = "VisualTestResultActivity";

    /**
     * Obtained in initData and used only to send UPDATE_ACTION after a successful upload.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * The result of vision test
     */
    private TextView tvResult;

    private Button btnComplete;

    /**
     * The result of myopia
     */
    private TextView tvMyopia;

    private TextView tvResultTip;

    private LinearLayout layoutMyopia;

    /**
     * Today's number of steps, submitted together with the report data.
     */
    private int steps;

    /**
     * Read from the "need.report" extra. It decides both the button label and whether a click
     * uploads the report or just finishes.
     */
    private boolean needReport;

    /**
     * Vision text from the extras. It is shown in tvResult, sent as the report's vision field and
     * stored on the exam.
     */
    private String vision;

    /**
     * Exam deserialized from the "exam" extra. submit fills it in and persists it, and an id of 0
     * makes it an insert rather than an update.
     */
    private Exam exam;

    /**
     * Executes the HTTP request task
     */
    private ReportHttpTask reportHttpTask;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_vision_test_result;
    }

    @Override
    protected void initViews() {
        initActionBar();
        tvResult = (TextView) findViewById(R.id.activity_vision_test_result_tv);
        btnComplete = (Button) findViewById(R.id.activity_vision_test_result_complete_btn);
        tvMyopia = (TextView) findViewById(R.id.activity_vision_test_result_myopia_tv);
        tvResultTip = (TextView) findViewById(R.id.activity_vision_test_result_tip_tv);
        layoutMyopia = (LinearLayout) findViewById(R.id.activity_vision_test_result_myopia_layout);
        // The listener reads needReport at click time, so it depends on initData having already
        // set the flag.
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (needReport) {
                    submit();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void beforeSetContentView() {

    }

    @Override
    protected void initData() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The activity registers itself on the task, so a lost network shows a toast and an
        // invalid token runs tokenInvalidAction.
        reportHttpTask = new ReportHttpTask(this);
        reportHttpTask.setNetworkInstable(this);
        reportHttpTask.setTokenInvalidListener(this);
        // Step counting runs before and outside the try that reads the extras.
        steps = steps();
        try {
            // All extras are read inside one try. If the bundle or the myopia extra is null, the
            // block ends early and the later labels keep their layout defaults.
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            vision = bundle.getString("vision");
            String myopia = bundle.getString("myopia");
            needReport = bundle.getBoolean("need.report");
            exam = (Exam) bundle.getSerializable("exam");
            if (needReport) {
                btnComplete.setText("提交报告");
            } else {
                btnComplete.setText("完成");
            }
            // myopia is a degree value held as text. "0" hides the section and shows the praise
            // tip. Any other value shows the section: for example "300" reads as 300度, while "650"
            // is shown as the open-ended 650度以上.
            if (myopia.equals("0")) {
                // Hide the myopia section
                layoutMyopia.setVisibility(View.GONE);
                tvResultTip.setText("您的视力保护不错，请继续保持");
            } else {
                layoutMyopia.setVisibility(View.VISIBLE);
                tvResultTip.setText("请注意保护眼睛，对视力进行保健");
                tvMyopia.setText(myopia.equals("650") ? "650度以上" : myopia + "度");
            }
            tvResult.setText(vision);
        } catch (Exception e) {
        }
    }

    private void initActionBar() {
        // The action bar title is set here, and the up arrow is enabled for back navigation.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("测试结果");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels work filed under TAG, which is the tag submit uses for its request.
        reportHttpTask.cancel(TAG);
    }

    @Override
    public void networkInstable() {
        showShortToast(getString(R.string.netword_is_not_connectted));
    }

    @Override
    public void tokenInvalid() {
        tokenInvalidAction(this);
    }

    /**
     * Get current date hyphen concatenation
     */
    private String getTodayDate() {
        // Produces a zero-padded year-month-day string joined by hyphens, the form steps() matches
        // against the StepData "today" column.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * Queries the StepData rows whose "today" column equals getTodayDate(). Exactly one row yields
     * its step text parsed as an int. No rows, or more than one row, yield 0.
     */
    private int steps() {
        int steps;
        List<StepData> list = DbUtils.getQueryByWhere(StepData.class, "today", new String[]{getTodayDate()});
        if (list.size() == 0 || list.isEmpty()) {
            steps = 0;
        } else if (list.size() == 1) {
            steps = Integer.parseInt(list.get(0).getStep());
        } else {
            steps = 0;
        }
        return steps;
    }

    /**
     * Submit report request
     */
    private void submit() {
        try {
            // The request combines the user id and token from MainActivity's user info, the Exam's
            // measurements, height and weight from UserPreferences, the step count and the vision
            // value.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(UrlConstants.Report.KEY_USER_ID, String.valueOf(MainActivity.getUserInfo().getData().getUserID()));
            params.put(UrlConstants.Report.KEY_TOKEN, MainActivity.getUserInfo().getData().getUserToken());
            params.put(UrlConstants.Report.KEY_BLOOD_OXY, exam.getBloodOxy());
            params.put(UrlConstants.Report.KEY_BLOOD_VISCOSITY, exam.getBloodViscosity());
            params.put(UrlConstants.Report.KEY_BMI, exam.getBmi());
            params.put(UrlConstants.Report.KEY_HEART_RATE, exam.getHeartRate());
            params.put(UrlConstants.Report.KEY_H_PRESSURE, exam.getStolicPressure());
            params.put(UrlConstants.Report.KEY_L_PRESSURE, exam.getDiastolicPressure());
            params.put(UrlConstants.Report.KEY_HEIGHT, UserPreferences.getUserHeight(this));
            params.put(UrlConstants.Report.KEY_WEIGHT, UserPreferences.getUserWeight(this));
            params.put(UrlConstants.Report.KEY_STEPS, String.valueOf(steps));
            params.put(UrlConstants.Report.KEY_TEMPERATURE, exam.getTemperature());
            params.put(UrlConstants.Report.KEY_RESPIRATORYFREQUENCY, exam.getRespiratoryRate());
            params.put(UrlConstants.Report.KEY_VISION, vision);
            // The exam is changed before the request is sent, so these values stay on the
            // in-memory object even if the upload fails. Only the success path writes it to the
            // database.
            exam.setVision(vision);
            exam.setFinish(true);
            exam.setStep(3);
            reportHttpTask.submitReport(TAG,
                    params,
                    new HttpResponseListener<ReportResultData>() {
                        @Override
                        public void onSuccess(ReportResultData result) {
                            // A null result, or one without data, gives the generic failure toast.
                            // Result code 1 is success, and any other code shows the server's own
                            // message.
                            if (result != null && result.getData() != null) {
                                if (result.getResultCode() == 1) {
                                    // Success
                                    exam.setReport(true);
                                    // An id of 0 means the exam has never been stored, so it is
                                    // inserted; otherwise the existing row is updated.
                                    if (exam.getId() != 0) {
                                        DbUtils.update(exam);
                                    } else {
                                        DbUtils.insert(exam);
                                    }
                                    Intent intent = new Intent();
                                    // Sent before finish() so listeners of UPDATE_ACTION can
                                    // reload the saved exam.
                                    intent.setAction(ExamHistoryActivity.UPDATE_ACTION);
                                    localBroadcastManager.sendBroadcast(intent);
                                    finish();
                                    // The toast uses the activity as context after finish(), which
                                    // only schedules the close.
                                    ToastUtil.showShortMessage(VisualTestResultActivity.this, "上传成功");
                                } else {
                                    ToastUtil.showShortMessage(VisualTestResultActivity.this, result.getResultMessage());
                                }
                            } else {
                                ToastUtil.showShortMessage(VisualTestResultActivity.this, "上传失败");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Transport or server errors show the disconnect_server string and
                            // leave the screen open, so the user can press the button again.
                            ToastUtil.showShortMessage(VisualTestResultActivity.this, getString(R.string.disconnect_server));
                        }
                    });
        } catch (Exception e) {
            // Exceptions while building the request, such as from a null exam or user info object,
            // end here with a failure toast and no request.
            e.printStackTrace();
            ToastUtil.showShortMessage(this, "上传失败");
        }
    }
}
