/*
 * Lets the user pick height, weight and age on three ruler views. initData seeds the values from
 * string extras, falling back to 165, 55 and 25, and shows them. Each ruler listener writes its
 * integer value back into the shared string fields. The confirm button saves those fields to
 * UserPreferences. It then either closes the screen or forwards the values as ints, together with
 * sex and the need.report flag, to PhysicalExaminationActivity.
 */
package com.ixvitec.icare.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.util.UserPreferences;
import com.ixvitec.icare.app.widget.ruler.RulerView;

public class BodyDataActivity extends BaseActivity {
    /**
     * These keys are read as strings from the incoming intent, but startExamActivity writes them
     * as ints for the next screen.
     */
    public static final String HEIGHT = "user.height";
    public static final String WEIGHT = "user.weight";
    public static final String AGE = "user.age";
    public static final String KEY_SEX = "user.sex";
    public static final String NEED_EXAM = "needExam";

    private TextView tvHeight, tvWeight, tvAge, tvBodyData;
    private RulerView rulerHeight, rulerWeight, rulerAge;
    private Button btnConfirm;
    /**
     * Defaults, overwritten in initData; the rulers also fall back to the same numbers.
     */
    private String height = "165", weight = "55", age = "25", sex = "1";
    private boolean needExam = false;

    @Override
    protected void beforeSetContentView() {

    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_body_data;
    }

    private void initActionBar(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("身体数据");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void initViews() {
        initActionBar();
        tvBodyData = (TextView) findViewById(R.id.activity_body_data_tv);
        rulerHeight = (RulerView) findViewById(R.id.activity_body_data_height_ruler);
        tvHeight = (TextView) findViewById(R.id.activity_body_data_height_tv);
        rulerWeight = (RulerView) findViewById(R.id.activity_body_data_weight_ruler);
        tvWeight = (TextView) findViewById(R.id.activity_body_data_weight_tv);
        rulerAge = (RulerView) findViewById(R.id.activity_body_data_age_ruler);
        tvAge = (TextView) findViewById(R.id.activity_body_data_age_tv);
        btnConfirm = (Button) findViewById(R.id.activity_body_data_confirm_btn);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves whatever the fields currently hold: the seeded values, or the last ruler
                // positions.
                UserPreferences.setUerHeight(BodyDataActivity.this, height);
                UserPreferences.setUserWeight(BodyDataActivity.this, weight);
                UserPreferences.setUserAge(BodyDataActivity.this, age);
                // needExam comes from the NEED_EXAM extra; when it is false the screen simply
                // closes.
                if(needExam) {
                    startExamActivity(height, weight, age);
                }else{
                    finish();
                }
            }
        });
    }

    private final void startExamActivity(String height, String weight, String age){
        Intent intent = new Intent(BodyDataActivity.this, PhysicalExaminationActivity.class);
        Bundle bundle = new Bundle();
        // The strings must be whole numbers, because parseInt accepts no decimals. Ruler values
        // already are: 172.6 becomes "172", which becomes 172.
        bundle.putInt(HEIGHT, Integer.parseInt(height));
        bundle.putInt(WEIGHT, Integer.parseInt(weight));
        bundle.putInt(AGE, Integer.parseInt(age));
        bundle.putString(KEY_SEX, sex);
        // Forwards the caller's need.report flag unchanged, which is false when it is absent.
        bundle.putBoolean("need.report", getIntent().getBooleanExtra("need.report", false));
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing here means going back from the exam screen does not return to this one.
        finish();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // A missing or empty extra falls back to the default; sex has no fallback and stays
            // null if absent.
            height = TextUtils.isEmpty(bundle.getString(HEIGHT)) ? "165" : bundle.getString(HEIGHT);
            weight = TextUtils.isEmpty(bundle.getString(WEIGHT)) ? "55" : bundle.getString(WEIGHT);
            age = TextUtils.isEmpty(bundle.getString(AGE)) ? "25" : bundle.getString(AGE);
            sex = bundle.getString(KEY_SEX);
            needExam = bundle.getBoolean(NEED_EXAM);
        }

        if(!TextUtils.isEmpty(height) && !TextUtils.isEmpty(weight) && !TextUtils.isEmpty(age)){
            tvBodyData.setText("当前身高：" + height + "cm\n" +
                "当前体重：" + weight + "kg\n" +
                "当前年龄：" + age);
            tvHeight.setText(height);
            tvWeight.setText(weight);
            tvAge.setText(age);
        }

        // The strings are turned into floats to place the rulers, so "165" becomes 165.0f.
        float he = !TextUtils.isEmpty(height) ? Float.valueOf(height) : 165.0f;
        float we = !TextUtils.isEmpty(weight) ? Float.valueOf(weight) : 55.0f;
        float ag = !TextUtils.isEmpty(age) ? Float.valueOf(age) : 25.0f;
        rulerHeight.setValue(he, 80, 250, 1);
        rulerWeight.setValue(we, 20, 200, 1);
        rulerAge.setValue(ag, 10, 140, 1);
        rulerHeight.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // The cast truncates toward zero, so 172.9 gives "172"; this field is what the
                // confirm button saves.
                height = String.valueOf((int) value);
                tvHeight.setText(height);
            }
        });
        rulerWeight.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                weight = String.valueOf((int)value);
                tvWeight.setText(weight);
            }
        });
        rulerAge.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                age = String.valueOf((int)value);
                tvAge.setText(age);
            }
        });
    }
}
