/*
 * Collects body temperature and respiratory rate for an Exam passed in the launching intent, then
 * uploads them as a report. Two RulerView callbacks keep the temperature and respiratoryRate
 * strings and their labels current. initData reads today's step count once from the local
 * database. Leaving by back or up stores the exam as an unfinished draft at step 1, unless it was
 * already reported. Submitting sends the exam readings, user data and step count. Only a result
 * code of 1 stores the exam as reported, notifies local receivers and closes the screen.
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
import com.ixvitec.icare.app.widget.ruler.RulerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * <br />
 * 功能简述 步骤2，用户体检，提交报告 <br />
 */
public class ExamStepTwoActivity extends BaseActivity implements NetworkInstable, TokenInvalidListener
{
	/**
	 * Used only after a successful upload, to broadcast that the stored exam changed.
	 */
	private LocalBroadcastManager localBroadcastManager;
	private RulerView rulerTemperature, rulerRespiratoryRate; // 温度，呼吸频率
	private TextView tvTemperature, tvRespiratoryRate;
	private Button btnSubmit;
	/**
	 * Readings are kept as strings because both backSave and submit copy them straight into the
	 * exam. The defaults match the starting values given to the rulers in initViews, so the labels
	 * agree before either ruler moves.
	 */
	private String temperature = "36.5", respiratoryRate = "16";
	private Exam exam;
	private ReportHttpTask reportHttpTask;
	private static final String TAG = "ExamStepTwoActivity";
	/**
	 * Computed once in initData and sent unchanged as the report's step count.
	 */
	private int steps;
	/**
	 * Copied from the exam in initData and not changed afterwards; when true, backSave writes
	 * nothing.
	 */
	private boolean isReportSuccess = false;
	
	@Override
	protected void beforeSetContentView()
	{
		
	}
	
	@Override
	protected int setLayoutId()
	{
		return R.layout.activity_exam_step_two;
	}
	
	@Override
	protected void initViews()
	{
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("检查报告");
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		tvTemperature = (TextView) findViewById(R.id.activity_exam_step_two_temperature_tv);
		tvRespiratoryRate = (TextView) findViewById(R.id.activity_exam_step_two_respiratory_rate_tv);
		rulerTemperature = (RulerView) findViewById(R.id.activity_exam_step_two_temperature_ruler);
		rulerRespiratoryRate = (RulerView) findViewById(R.id.activity_exam_step_two_respiratory_rate_ruler);
		btnSubmit = (Button) findViewById(R.id.activity_exam_step_two_submit_btn);
		btnSubmit.setText("提交报告");
		
		btnSubmit.setOnClickListener( new View.OnClickListener()
		{
			public void onClick(View v)
			{
				submit();
			}
		});
		
		// The first argument equals the default field value, so each ruler starts where its label
		// says.
		rulerRespiratoryRate.setValue(16, 12, 35, 1);
		rulerTemperature.setValue(36.5f, 34, 42, 0.1f);
		
		tvRespiratoryRate.setText("呼吸频率：" + respiratoryRate);
		tvTemperature.setText("体温：" + temperature);
		
		rulerTemperature.setOnValueChangeListener( new RulerView.OnValueChangeListener()
		{
			@Override
			public void onValueChange(float value)
			{
				try
				{
					// String.valueOf on a float always keeps a decimal part: 37.2f gives "37.2",
					// and the respiratory ruler at 18 gives "18.0" rather than the default "16".
					temperature = String.valueOf(value);
					tvTemperature.setText("体温: " + temperature);
				}
				catch(Exception e)
				{
				}
			}
		});
		
		rulerRespiratoryRate.setOnValueChangeListener( new RulerView.OnValueChangeListener()
		{
			@Override
			public void onValueChange(float value)
			{
				try
				{
					respiratoryRate = String.valueOf(value);
					tvRespiratoryRate.setText("呼吸频率：" + respiratoryRate);
				}
				catch(Exception e)
				{
				}
			}
		});
		
	}
	
	@Override
	protected void initData()
	{
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		reportHttpTask = new ReportHttpTask(this);
		reportHttpTask.setNetworkInstable(this);
		reportHttpTask.setTokenInvalidListener(this);
		
		steps = steps();
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The intent must carry extras with a Serializable Exam under "exam"; without extras,
		// getExtras returns null and this line throws.
		exam = (Exam) bundle.getSerializable("exam");
		isReportSuccess = exam.isReport();
		
	}
	
	/**
	 * 获得今天的日期
	 */
	private String getTodayDate()
	{
		// Gives a yyyy-MM-dd string in the device's default time zone, used as the match value for
		// the step query.
		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(d);
	}
	
	private int steps()
	{
		int steps = 0;
		// Selects StepData rows by the "today" column, with today's date string as the value.
		List<StepData> list = DbUtils.getQueryByWhere(StepData.class, "today", new String[]{getTodayDate()});
		if(list.size() == 0 || list.isEmpty())
		{
		}
		else if(list.size() == 1)
		{
			// Steps is taken only when exactly one row matches; zero or several rows leave it at
			// 0. A non-numeric step string throws NumberFormatException during initData.
			steps = Integer.parseInt(list.get(0).getStep());
		}
		else
		{
		}
		return steps;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
				// Draft is saved before finishing, so the up button keeps the same readings as the
				// back key.
				backSave();
				finish();
				return super.onOptionsItemSelected(item);
				
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			backSave();
			finish();
			// Returning true consumes the key, so the default back handling does not also run.
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Stores the in-memory exam as an unfinished draft at step 1 with the current readings. It
	 * always calls insert, whatever the exam's id.
	 */
	private final void backSave()
	{
		if(!isReportSuccess)
		{
			exam.setReport(false);
			exam.setFinish(false);
			exam.setStep(1);
			exam.setTemperature(temperature);
			exam.setRespiratoryRate(respiratoryRate);
			DbUtils.insert(exam);
		}
	}
	
	private void submit()
	{
		try
		{
			// Any exception while building params, such as missing user info, is caught below,
			// printed and shown as a failed upload; no request is sent.
			HashMap<String, String> params = new HashMap<String, String>();
			// User id and token are read from MainActivity's user info at the moment of
			// submission.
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
			// Current ruler readings are copied into the exam before being read back for the
			// request, so the stored exam and the sent values agree.
			exam.setTemperature(temperature);
			exam.setRespiratoryRate(respiratoryRate);
			params.put(UrlConstants.Report.KEY_TEMPERATURE, exam.getTemperature());
			params.put(UrlConstants.Report.KEY_RESPIRATORYFREQUENCY, exam.getRespiratoryRate());
			// These flags reach the database only on success. If the upload fails and the user
			// then presses back, backSave resets them to unfinished at step 1.
			exam.setFinish(true);
			exam.setStep(3);
			
			reportHttpTask.submitReport(TAG, params, new HttpResponseListener<ReportResultData>()
			{
				@Override
				public void onSuccess(ReportResultData reportResultData)
				{
					// Success needs a non-null body and non-null data. Then code 1 stores the
					// exam, any other code shows the server's message, and a missing body or data
					// shows a generic failure.
					if(reportResultData != null && reportResultData.getData() != null)
					{
						if(reportResultData.getResultCode() == 1)
						{
							exam.setReport(true);
							// An id of 0 is treated as not yet stored, so the exam is inserted;
							// any other id updates the existing row.
							if(exam.getId() != 0)
							{
								DbUtils.update(exam);
							}
							else
							{
								DbUtils.insert(exam);
							}
							Intent intent = new Intent();
							// Local receivers registered for UPDATE_ACTION are told the stored
							// exam changed.
							intent.setAction(ExamHistoryActivity.UPDATE_ACTION);
							localBroadcastManager.sendBroadcast(intent);
							ExamStepTwoActivity.this.finish();
							ToastUtil.showShortMessage(ExamStepTwoActivity.this, "上传成功");
						}
						else
						{
							ToastUtil.showShortMessage(ExamStepTwoActivity.this, reportResultData.getResultMessage());
						}
					}
					else
					{
						ToastUtil.showShortMessage(ExamStepTwoActivity.this, "上传失败");
					}
				}
				
				@Override
				public void onError(Throwable e)
				{
					// On a request error the exam is not stored and the screen stays open.
					ToastUtil.showShortMessage(ExamStepTwoActivity.this, getString(R.string.disconnect_server));
				}
			});
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ToastUtil.showShortMessage(this, "上传失败");
		}
	}
	
	@Override
	public void networkInstable()
	{
		// Called by reportHttpTask when the network is unavailable.
		showShortToast(getString(R.string.netword_is_not_connectted));
	}
	
	@Override
	public void tokenInvalid()
	{
		// Called by reportHttpTask when the token is rejected; handling is left to the shared base
		// action.
		tokenInvalidAction(this);
	}
}
