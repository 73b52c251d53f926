/*
 * Shows the measurements of one ExamRecord passed in the intent extras under "exam", each beside a
 * fixed reference range. The blood viscosity range depends on the user's sex code from
 * MainActivity's user info. If anything in that setup throws, the rest of the fields are skipped
 * and a combined viscosity range is shown. The Finish button, the Up action and the Back key all
 * close the screen.
 */
package com.ixvitec.icare.app.activity;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.util.DbUtils;
import com.ixvitec.icare.app.util.Utils;
import com.ixvitec.icare.app.util.physicalexamination.Util;
import com.ixvitec.icare.app.util.physicalexamination.entity.ExamRecord;
import com.ixvitec.icare.app.util.steps.entity.StepData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ExamResultActivity extends BaseActivity
{
    /**
     * LOG tag
     */
    private static final String TAG = "ExamResultActivity";

    // 体检实体
    private ExamRecord exam;

    // 心率、血压、血氧和血稠度
    private TextView tvHeartRate, tvBloodPressure, tvOxy, tvBloodViscosity;

    // 日期
    private TextView tvDate;

    // 参考值
    private TextView tvHeartRateRefer, tvBloodPressureRefer, tvOxyRefer, tvBloodViscosityRefer;

    // BMI
    private TextView tvBMI, tvBMIRefer;

    // 提交按钮
    private Button btnSubmit;

    @Override
    protected void beforeSetContentView()
    {
    }

    @Override
    protected int setLayoutId()
    {
        return R.layout.activity_exam_report;
    }

    @Override
    protected void initViews()
    {
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setTitle("检查报告");
        actionBar.setDisplayHomeAsUpEnabled(true);
        tvHeartRate = (TextView) this.findViewById(R.id.activity_exam_report_heart_rate_tv);
        tvBloodPressure = (TextView) this.findViewById(R.id.activity_exam_report_bloodpressure_tv);
        tvOxy = (TextView) this.findViewById(R.id.activity_exam_report_oxy_tv);
        tvBloodViscosity = (TextView) this.findViewById(R.id.activity_exam_report_bloodViscosity_tv);
        tvBMI = (TextView) this.findViewById(R.id.activity_exam_report_bmi_tv);
        tvDate = (TextView) this.findViewById(R.id.activity_exam_report_date_tv);

        tvHeartRateRefer = (TextView) this.findViewById(R.id.activity_exam_report_heart_rate_refer_tv);
        tvBloodPressureRefer = (TextView) this.findViewById(R.id.activity_exam_report_bloodpressure_refer_tv);
        tvOxyRefer = (TextView) this.findViewById(R.id.activity_exam_report_oxy_refer_tv);
        tvBloodViscosityRefer = (TextView) this.findViewById(R.id.activity_exam_report_bloodViscosity_refer_tv);
        tvBMIRefer = (TextView) this.findViewById(R.id.activity_exam_report_bmi_refer_tv);
        btnSubmit = (Button) this.findViewById(R.id.activity_exam_report_submit_btn);
        btnSubmit.setText("完成");
        btnSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ExamResultActivity.this.finish();
            }
        });
    }

    /**
     * Formats the current time as a four-digit year, month and day joined by hyphens, the form
     * steps() compares against the "today" column.
     */
    private String getTodayDate()
    {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * Returns today's step count from stored StepData rows. The result is 0 unless exactly one row
     * matches today's date, and that row's step text must parse as an integer.
     */
    private int steps()
    {
        int steps = 0;
        List<StepData> list = DbUtils.getQueryByWhere(StepData.class, "today", new String[] { getTodayDate() });
        if (list.size() != 0 && !list.isEmpty())
        {
            if (list.size() == 1)
            {
                steps = Integer.parseInt(list.get(0).getStep());
            }
        }
        return steps;
    }

    @Override
    protected void initData()
    {
        try
        {
            final Intent intent = getIntent();
            // If the extras are missing or any later call throws, the remaining setText calls are
            // skipped and control jumps to the fallback below; fields not yet set keep their
            // layout text.
            exam = (ExamRecord) intent.getExtras().getSerializable("exam");
            tvHeartRate.setText("心率：" + exam.getHeartRate());
            tvBloodPressure.setText("血压：" + exam.getStolicPressure() + "/" + exam.getDiastolicPressure() + "mmhg");
            tvOxy.setText("血氧：" + exam.getBloodOxy() + "%");
            tvBloodViscosity.setText("血稠度：" + exam.getBloodViscosity() + "mpa.s");
            // The BMI value is parsed to a double for Util.getBMIString, whose label is shown
            // after the number.
            tvBMI.setText("BMI：" + exam.getBmi() + " " + Util.getBMIString(Double.valueOf(exam.getBmi()).doubleValue()));
            tvDate.setText(Utils.getDate(exam.getDate()));
            tvHeartRateRefer.setText("参考值：45-100");
            tvBloodPressureRefer.setText("140/60");
            tvOxyRefer.setText("参考值：90%-100%");
            tvBMIRefer.setText("参考值：18-32");
            // Sex code "1" selects 3.43-5.07, and any other value selects 3.01-4.29.
            tvBloodViscosityRefer.setText(MainActivity.getUserInfo().getData().getM_Sex().equals("1") ? "3.43-5.07" : "3.01-4.29");
        }
        catch (Exception e)
        {
            // The fallback runs from the lower bound of one range to the upper bound of the other,
            // so it covers both.
            tvBloodViscosityRefer.setText("3.01-5.07");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Up closes the screen; super is still called and its return value is passed back.
                finish();
                result = super.onOptionsItemSelected(item);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;
        switch (keyCode)
        {
            // Back simply finishes this screen and reports the key as handled.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
}
