/*
 * Fetches one report by the id passed in the extras under ID and fills the screen's text views
 * with its measurements, the check date, and the user's name and sex. initViews binds the views
 * first. initData then creates the report task and sends the request only when extras exist, and
 * the success callback calls updateUI. Name and sex come from the user info held by MainActivity,
 * not from the report. Back and the action bar's up button both finish the screen.
 */
package com.ixvitec.icare.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.UrlConstants;
import com.ixvitec.icare.app.entity.ReportDetails;
import com.ixvitec.icare.app.http.ReportHttpTask;
import com.ixvitec.icare.app.http.listener.HttpResponseListener;
import com.ixvitec.icare.app.http.listener.TokenInvalidListener;
import com.ixvitec.icare.app.util.physicalexamination.Util;

import java.util.HashMap;

/**
 * 报告详情界面
 */
public class ReportDetailActivity extends BaseActivity implements TokenInvalidListener {

	private ReportHttpTask reportHttpTask;
	/**
	 * Read from the extras under ID in initData and sent as the report id parameter.
	 */
	private int id;// 报告id

	/**
	 * Extras key; PendingReportActivity puts the id of the tapped report under it.
	 */
	public static final String ID = "reportId";
	private TextView tvCheckDate, tvName, tvSex, tvDiastolicPressure, tvSystolicPressure, tvHeartRate, tvBloodOX, tvBloodViscosity, tvRespiratoryRate, tvBMI, tvTemperature, tvLungCapacity, tvHeight, tvWeight, tvVision, tvSteps, tvBloodViscosityRefer;

	/**
	 * Reference ranges for blood viscosity, chosen by the user's sex in updateUI.
	 */
	private static final String BV_MALE = "3.43-5.07"; // 男
	private static final String BV_FEMALE = "3.01-4.29"; // 女

	@Override
	protected void beforeSetContentView() {
	}

	@Override
	protected int setLayoutId() {
		return R.layout.activity_report_details;
	}

	@Override
	protected void initViews() {
		initActionBar();
		tvName = (TextView) findViewById(R.id.activity_report_detail_name_tv);
		tvSex = (TextView) findViewById(R.id.activity_report_detail_sex_tv);
		tvCheckDate = (TextView) findViewById(R.id.activity_report_borthday_name);
		// Most measurement views use the p_real ids in the order below; BMI uses p_aaaa_tv and the
		// viscosity reference uses p_can5.
		tvDiastolicPressure = (TextView) findViewById(R.id.p_real1);
		tvSystolicPressure = (TextView) findViewById(R.id.p_real2);
		tvHeartRate = (TextView) findViewById(R.id.p_real3);
		tvBloodOX = (TextView) findViewById(R.id.p_real4);
		tvBloodViscosity = (TextView) findViewById(R.id.p_real5);
		tvRespiratoryRate = (TextView) findViewById(R.id.p_real6);
		tvBMI = (TextView) findViewById(R.id.p_aaaa_tv);
		tvTemperature = (TextView) findViewById(R.id.p_real8);
		tvLungCapacity = (TextView) findViewById(R.id.p_real9);
		tvHeight = (TextView) findViewById(R.id.p_real10);
		tvWeight = (TextView) findViewById(R.id.p_real11);
		tvVision = (TextView) findViewById(R.id.p_real12);
		tvSteps = (TextView) findViewById(R.id.p_real13);
		tvBloodViscosityRefer = (TextView) findViewById(R.id.p_can5);
	}

	/**
	 * 初始化标题栏
	 */
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		// Shows the up arrow, which onOptionsItemSelected handles as android.R.id.home.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("报告详情");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up finishes this screen and still passes the item to the superclass for the return
			// value.
			finish();
			res = super.onOptionsItemSelected(item);
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res;
		// Back finishes the screen and consumes the key; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@Override
	protected void initData() {
		reportHttpTask = new ReportHttpTask(this);
		reportHttpTask.setTokenInvalidListener(this);

		Intent intent = getIntent();
		// Without extras no request is sent, and the views keep what the layout gives them.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// getInt returns 0 when the key is absent, and that id is then requested.
				id = bundle.getInt(ID);
				getReportDetails();
			}
		}
	}

	/**
	 * 获取报告详情信息
	 */
	private void getReportDetails() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Token and user id come from MainActivity's user info, as in the pending report list.
		params.put(UrlConstants.Report.KEY_TOKEN, MainActivity.getUserInfo().getData().getUserToken());
		params.put(UrlConstants.Report.KEY_USER_ID, String.valueOf(MainActivity.getUserInfo().getData().getUserID()));
		params.put(UrlConstants.Report.KEY_ID, String.valueOf(id));

		reportHttpTask.getReportDetails("reportsDetails", params, new HttpResponseListener<ReportDetails>() {

			@Override
			public void onSuccess(ReportDetails result) {
				// A null result or null data shows the same server-disconnect toast as a request
				// error.
				if (result != null && result.getData() != null) {
					updateUI(result);
				} else {
					showShortToast(getString(R.string.disconnect_server));
				}
			}

			@Override
			public void onError(Throwable error) {
				showShortToast(getString(R.string.disconnect_server));
			}
		});
	}

	/**
	 * 界面更新数据
	 * 
	 * @param reportDetails
	 *            报告详情
	 */
	private void updateUI(ReportDetails reportDetails) {
		// Any exception stops the rest of the updates and is swallowed.
		try {
			// 实时参数
			tvDiastolicPressure.setText(reportDetails.getData().getReport().getL_bloodpresure());
			tvSystolicPressure.setText(reportDetails.getData().getReport().getH_bloodpresure());
			tvHeartRate.setText(reportDetails.getData().getReport().getL_heartRate());
			tvBloodOX.setText(reportDetails.getData().getReport().getL_BloodOx());
			// The viscosity arrives as text, is parsed to a double, then formatted by
			// Util.doubleFormat before display; text that is empty or not a number is shown as it is.
			try {
				tvBloodViscosity.setText(String.valueOf(Util.doubleFormat(Double.valueOf(reportDetails.getData().getReport().getL_Bloodviscosity()))));
			} catch (Exception ex) {
				tvBloodViscosity.setText(reportDetails.getData().getReport().getL_Bloodviscosity());
			}
			tvRespiratoryRate.setText(reportDetails.getData().getReport().getL_Respiratoryfrequency());
			tvBMI.setText(String.valueOf(reportDetails.getData().getReport().getL_BMI()));
			tvTemperature.setText(reportDetails.getData().getReport().getL_temperature());
			tvLungCapacity.setText(reportDetails.getData().getReport().getL_lungcapacit());
			tvHeight.setText(reportDetails.getData().getReport().getL_height());
			tvWeight.setText(reportDetails.getData().getReport().getL_weight());
			tvVision.setText(reportDetails.getData().getReport().getL_vision());
			tvSteps.setText(reportDetails.getData().getReport().getL_step());
			// 检测日期
			tvCheckDate.setText(reportDetails.getData().getReport().getL_chk_time());
			// 基本信息
			tvName.setText("姓名：" + MainActivity.getUserInfo().getData().getUserName());
			// The sex label reads getM_Sex, where "1" shows male and anything else female; the
			// range below reads the separate getSex value, where 1 selects BV_MALE.
			tvSex.setText("性别：" + (MainActivity.getUserInfo().getData().getM_Sex().equals("1") ? "男" : "女"));
			// 血液
			tvBloodViscosityRefer.setText(MainActivity.getUserInfo().getData().getSex() == 1 ? BV_MALE : BV_FEMALE);
		} catch (Exception ex) {
		}

	}

	@Override
	public void tokenInvalid() {
		// Called by the report task when the token is rejected; the handling is passed to the base
		// class.
		tokenInvalidAction(this);
	}
}
