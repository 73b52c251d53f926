/*
 * Shows the exam results passed in the "exam" intent extra, each with a reference range, and lets
 * the user either go on to the next exam step or upload a finished exam. initData reads the exam
 * and today's step count, fills the labels found in initViews, and picks the button mode from the
 * exam's report and finish flags, so initViews must run before initData. The button either
 * forwards the same exam to ExamStepTwoActivity or calls submit, which posts the values through
 * ReportHttpTask. A successful upload saves the exam, broadcasts ExamHistoryActivity.UPDATE_ACTION
 * and closes the screen. Leaving by the home or back key saves an exam that has not been uploaded.
 */
package com.ixvitec.icare.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;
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
import com.ixvitec.icare.app.util.Utils;
import com.ixvitec.icare.app.util.physicalexamination.Util;
import com.ixvitec.icare.app.util.physicalexamination.entity.Exam;
import com.ixvitec.icare.app.util.steps.entity.StepData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ExamStepOneActivity extends BaseActivity implements NetworkInstable, TokenInvalidListener {

	/**
	 * Labels for the measured values; the matching reference-range labels are declared next.
	 */
	private TextView tvHeartRate, tvBloodPressure, tvOxy, tvBloodViscosity,
			tvBMI, tvDate;
	private TextView tvHeartRateRefer, tvBloodPressureRefer, tvOxyRefer,
	tvBloodViscosityRefer, tvBMIRefer, tvTemperatureRefer, tvRespiratoryRateRefer;
	private Button btnSubmit;
	private ReportHttpTask reportHttpTask;
	private Exam exam;
	/**
	 * Copy of exam.isReport() taken in initData; true means the server already accepted this exam,
	 * so the button is hidden and a later success updates the row instead of inserting it.
	 */
	private boolean isReportSuccess = false;
	/**
	 * Copy of exam.isFinish(); together with isReportSuccess it decides whether the button means
	 * "next step" or "submit".
	 */
	private boolean isFinish = false;
	/**
	 * Today's step count, read once in initData and sent with the report.
	 */
	private int steps;
	private LocalBroadcastManager localBroadcastManager;
	private TextView tvTemperature;
	private TextView tvRespiratoryRate;
	private TextView tvVision;
	private TextView tvVisionRefer;
	private LinearLayout layoutTemperature;
	private LinearLayout layoutRespiratoryRate;
	private LinearLayout layoutVision;

	private View viewTemperature;
	private View viewRespiratoryRate;
	private View viewVision;

	/**
	 * Used as the request tag in submitReport and again in onDestroy to cancel that request.
	 */
	private static final String TAG = "ExamStepOneActivity";

	@Override
	protected void beforeSetContentView() {

	}

	@Override
	protected int setLayoutId() {
		return R.layout.activity_exam_report;
	}

	@Override
	protected void initViews() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("检查报告");
		actionBar.setDisplayHomeAsUpEnabled(true);
		tvHeartRate = (TextView) findViewById(R.id.activity_exam_report_heart_rate_tv);
		tvBloodPressure = (TextView) findViewById(R.id.activity_exam_report_bloodpressure_tv);
		tvOxy = (TextView) findViewById(R.id.activity_exam_report_oxy_tv);
		tvBloodViscosity = (TextView) findViewById(R.id.activity_exam_report_bloodViscosity_tv);
		tvBMI = (TextView) findViewById(R.id.activity_exam_report_bmi_tv);
		tvDate = (TextView) findViewById(R.id.activity_exam_report_date_tv);

		tvHeartRateRefer = (TextView) findViewById(R.id.activity_exam_report_heart_rate_refer_tv);
		tvBloodPressureRefer = (TextView) findViewById(R.id.activity_exam_report_bloodpressure_refer_tv);
		tvOxyRefer = (TextView) findViewById(R.id.activity_exam_report_oxy_refer_tv);
		tvBloodViscosityRefer = (TextView) findViewById(R.id.activity_exam_report_bloodViscosity_refer_tv);
		tvBMIRefer = (TextView) findViewById(R.id.activity_exam_report_bmi_refer_tv);
		btnSubmit = (Button) findViewById(R.id.activity_exam_report_submit_btn);

		tvTemperature = (TextView) findViewById(R.id.activity_exam_report_temperature_tv);
		tvTemperatureRefer = (TextView) findViewById(R.id.activity_exam_report_temperature_refer_tv);

		tvRespiratoryRate = (TextView) findViewById(R.id.activity_exam_report_respiratory_rate_tv);
		tvRespiratoryRateRefer = (TextView) findViewById(R.id.activity_exam_report_respiratory_rate_refer_tv);

		layoutTemperature = (LinearLayout) findViewById(R.id.activity_exam_report_temperature_layout);
		layoutRespiratoryRate = (LinearLayout) findViewById(R.id.activity_exam_report_respiratory_rate_layout);
		layoutVision = (LinearLayout) findViewById(R.id.activity_exam_report_vision_layout);

		tvVision = (TextView) findViewById(R.id.activity_exam_report_vision_tv);
		tvVisionRefer = (TextView) findViewById(R.id.activity_exam_report_vision_refer_tv);

		viewTemperature = findViewById(R.id.activity_exam_report_temperature_view);
		viewRespiratoryRate = findViewById(R.id.activity_exam_report_respiratory_rate_view);
		viewVision = findViewById(R.id.activity_exam_report_vision_view);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Button cases: a reported exam never gets here because the button is hidden; an
				// unfinished exam goes to step two carrying the same exam; only a finished,
				// unreported exam is uploaded.
				if (isReportSuccess || !isFinish) {
					Bundle data = new Bundle();
					data.putSerializable("exam", exam);
					startActivityWithFinish(ExamStepOneActivity.this,
							ExamStepTwoActivity.class, data);
					return;
				}
				submit();
			}
		});

	}

	private String getTodayDate() {
		Date date = new Date(System.currentTimeMillis());
		// steps() matches this string against the "today" column, so it must be in the same form
		// as the stored value.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	// Today's recorded step count, or 0 unless exactly one record exists
	private int steps() {
		List<StepData> data = DbUtils.getQueryByWhere(StepData.class,
				"today", new String[] { getTodayDate() });
		int steps = 0;
		if (data.size() == 0
				|| data.isEmpty()) {
			return 0;
		}
		if (data.size() == 1) {
			StepData step = data.get(0);
			// The step is stored as text; parseInt throws NumberFormatException if it is not a
			// whole number.
			steps = Integer.parseInt(step.getStep());
		}
		return steps;
	}

	private void submit() {
		// Any failure while building params, such as missing user info, is printed and shown as a
		// failed upload. Nothing is sent.
		try {
			HashMap<String, String> params = new HashMap<>();
			params.put(UrlConstants.Report.KEY_USER_ID,
					String.valueOf(MainActivity.getUserInfo().getData().getUserID()));
			params.put(UrlConstants.Report.KEY_TOKEN, MainActivity.getUserInfo().getData().getUserToken());
			params.put(UrlConstants.Report.KEY_BLOOD_OXY, exam.getBloodOxy());
			params.put(UrlConstants.Report.KEY_BLOOD_VISCOSITY, exam.getBloodViscosity());
			params.put(UrlConstants.Report.KEY_BMI, exam.getBmi());
			params.put(UrlConstants.Report.KEY_HEART_RATE, exam.getHeartRate());
			params.put(UrlConstants.Report.KEY_H_PRESSURE, exam.getStolicPressure());
			params.put(UrlConstants.Report.KEY_L_PRESSURE, exam.getDiastolicPressure());
			// Height and weight come from the user's saved preferences, not from the exam.
			params.put(UrlConstants.Report.KEY_HEIGHT, UserPreferences.getUserHeight(this));
			params.put(UrlConstants.Report.KEY_WEIGHT, UserPreferences.getUserWeight(this));
			// Uses the count taken when the screen opened, not a fresh query.
			params.put(UrlConstants.Report.KEY_STEPS, String.valueOf(steps));
			params.put(UrlConstants.Report.KEY_TEMPERATURE, exam.getTemperature());
			params.put(UrlConstants.Report.KEY_RESPIRATORYFREQUENCY, exam.getRespiratoryRate());
			reportHttpTask.submitReport(TAG,params, new HttpResponseListener<ReportResultData>() {

				@Override
				public void onSuccess(ReportResultData result) {
					// A null body or null data counts as a failed upload, whatever the result
					// code.
					if (result == null || result.getData() == null) {
						ToastUtil.showShortMessage(ExamStepOneActivity.this,
								"上传失败");
						return;
					}
					// Result code 1 means accepted; any other code shows the server's message and
					// leaves the screen open so the user can press submit again.
					if (result.getResultCode() == 1) {
						// Set before saving so the stored row records that the upload succeeded.
						exam.setReport(true);
						if (isReportSuccess) {
							DbUtils.update(exam);
						} else {
							DbUtils.insert(exam);
						}
						// Local broadcast so other screens listening for UPDATE_ACTION can reload.
						// It is sent before this screen finishes.
						Intent intent = new Intent();
						intent.setAction(ExamHistoryActivity.UPDATE_ACTION);
						localBroadcastManager.sendBroadcast(intent);
						finish();
						// finish() only schedules the close, so the toast is still shown.
						ToastUtil.showShortMessage(ExamStepOneActivity.this,
								"上传成功");
					} else {
						ToastUtil.showShortMessage(ExamStepOneActivity.this,
								result.getResultMessage());
					}
				}

				@Override
				public void onError(Throwable e) {
					// A network or server error leaves the exam and flags unchanged, so the upload
					// can be retried.
					ToastUtil.showShortMessage(ExamStepOneActivity.this,
							getString(R.string.disconnect_server));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showShortMessage(this, "上传失败");
		}
	}

	@Override
	protected void initData() {
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		reportHttpTask = new ReportHttpTask(this);
		reportHttpTask.setNetworkInstable(this);
		reportHttpTask.setTokenInvalidListener(this);
		Intent intent = getIntent();
		// If the extras or the "exam" key are missing, exam is null and the label code below
		// throws.
		exam = (Exam) intent.getExtras().getSerializable("exam");
		// Runs a database query on the calling thread.
		steps = steps();

		tvHeartRate.setText("心率：" + exam.getHeartRate());
		tvBloodPressure.setText("血压："
				+ exam.getStolicPressure()
				+ "/"
				+ exam.getDiastolicPressure() + "mmhg");
		tvOxy.setText("血氧：" + exam.getBloodOxy() + "%");
		tvBloodViscosity.setText("血稠度：" + exam.getBloodViscosity() + "mpa.s");
		tvBMI.setText("BMI：" + exam.getBmi() + " "
				+ Util.getBMIString(Double.valueOf(exam.getBmi())));
		tvDate.setText(Utils.getDate(exam.getDate()));

		// These flags drive the button mode here and the save rules in the home and back handlers.
		isReportSuccess = exam.isReport();
		isFinish = exam.isFinish();

		// Modes: reported hides the button; finished but not reported shows "提交" and uploads;
		// anything else shows "下一步" and moves to step two.
		if (isReportSuccess) {
			btnSubmit.setVisibility(View.GONE);
		} else if(isFinish && !isReportSuccess) {
			btnSubmit.setVisibility(View.VISIBLE);
			btnSubmit.setText("提交");
		} else {
			btnSubmit.setVisibility(View.VISIBLE);
			btnSubmit.setText("下一步");
		}

		// Temperature, respiratory rate and vision rows are only made visible once the exam is
		// finished; a null value is shown as empty text.
		if (isFinish) {
			tvTemperature.setText("体温："
					+ (exam.getTemperature() != null ? exam.getTemperature()
							: ""));
			tvTemperatureRefer.setText("参考值：35-42");
			tvRespiratoryRate.setText("呼吸频率："
					+ (exam.getRespiratoryRate() != null ? exam
							.getRespiratoryRate() : ""));
			tvRespiratoryRateRefer.setText("参考值：12-22");
			tvVision.setText("视力："
					+ (exam.getVision() != null ? exam.getVision() : ""));
			tvVisionRefer.setText("参考值：0.1-1.5");
			layoutRespiratoryRate.setVisibility(View.VISIBLE);
			layoutTemperature.setVisibility(View.VISIBLE);
			layoutVision.setVisibility(View.VISIBLE);

			viewRespiratoryRate.setVisibility(View.VISIBLE);
			viewTemperature.setVisibility(View.VISIBLE);
			viewVision.setVisibility(View.VISIBLE);
		}

		tvHeartRateRefer.setText("参考值：45-100");
		tvBloodPressureRefer.setText("参考值：140/60");
		tvOxyRefer.setText("参考值：90%-100%");
		// Sex 1 gets the first range and any other value the second; if reading the user info
		// throws, a range covering both is shown instead.
		try {
			tvBloodViscosityRefer
					.setText("参考值："
							+ (MainActivity.getUserInfo().getData().getSex() == 1 ? "3.43-5.07"
									: "3.01-4.29"));
		} catch (Exception e) {
			tvBloodViscosityRefer.setText("参考值：3.01-5.07");
		}

		tvBMIRefer.setText("参考值：18-32");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home: an unreported exam is stored with its report and finish flags cleared and its
			// step set back to 1.
			if (!isReportSuccess) {
				exam.setReport(false);
				exam.setFinish(false);
				exam.setStep(1);
				DbUtils.insert(exam);
			}
			finish();
			// The super result is returned after finish() has already been requested.
			return super.onOptionsItemSelected(item);
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back key: unlike home, only the report flag is cleared; the finish flag and step are
			// stored as they are.
			if (!isReportSuccess) {
				exam.setReport(false);
				DbUtils.insert(exam);
			}
			finish();
			// Returning true consumes the key, so the default back handling does not run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any report request still tagged with TAG.
		reportHttpTask.cancel(TAG);
	}

	@Override
	public void networkInstable() {
		// Called by ReportHttpTask, which registers this activity in initData.
		showShortToast(getString(R.string.netword_is_not_connectted));
	}

	@Override
	public void tokenInvalid() {
		// Called by ReportHttpTask, which registers this activity in initData; the handling is
		// left to BaseActivity.tokenInvalidAction.
		tokenInvalidAction(this);
	}
}
