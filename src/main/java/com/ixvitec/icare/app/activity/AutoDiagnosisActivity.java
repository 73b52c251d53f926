/*
 * Shows one of three fixed web pages in a WebView, chosen by an integer extra. BaseActivity's
 * onCreate calls initViews first, which looks up the WebView and progress bar and sets up the
 * action bar, and then initData. initData reads the extra, sets the matching title and passes the
 * page address with both views to loadStaticUrl. That order matters because initData uses the
 * actionBar field that initViews fills.
 */
package com.ixvitec.icare.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ixvitec.icare.app.R;

public class AutoDiagnosisActivity extends BaseWebActivity {
    /**
     * Extra key read by initData; callers put one of the three *_VALUE ints under it.
     */
    public static final String DIAGNOSIS = "diagnosis";
    public static final int DIAGNOSIS_VALUE = 0;
    public static final int DISEASE_VALUE = 1;
    public static final int DRUG_VALUE = 2;

    private static final String URL_DIAGNOSIS = "http://api.health-api.example/Symptom/symptom";
    private static final String URL_DISEASE = "http://api.health-api.example/Disease/getCommonDiseases";
    private static final String URL_DRUG = "http://api.health-api.example/Pill/pill";

    private ProgressBar progressBar;
    private WebView wb;
    private ActionBar actionBar;

    @Override
    protected void beforeSetContentView() {

    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_autodiagnosis;
    }

    @Override
    protected void initViews() {
        wb = (WebView) findViewById(R.id.activity_autodiagnosis_wb);
        progressBar = (ProgressBar) findViewById(R.id.activity_autodiagnosis_progressBar);

        initActionBar();
    }

    private final void initActionBar(){
        // Kept in a field because initData sets the title later, after initViews has run.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                // Bundle.getInt returns 0 for a missing key, so a bundle without this key selects
                // DIAGNOSIS_VALUE; any value other than 0, 1 or 2 loads no page and sets no title.
                int value = bundle.getInt(DIAGNOSIS);
                if(value == DIAGNOSIS_VALUE){
                    actionBar.setTitle("症状自诊");
                    loadStaticUrl(URL_DIAGNOSIS, wb, progressBar);
                }else if(value == DISEASE_VALUE){
                    actionBar.setTitle("疾病库");
                    loadStaticUrl(URL_DISEASE, wb, progressBar);
                }else if(value == DRUG_VALUE){
                    actionBar.setTitle("药品库");
                    loadStaticUrl(URL_DRUG, wb, progressBar);
                }
            }
        }else{
            // With no intent at all the symptom page loads, but the title is left as it is.
            loadStaticUrl(URL_DIAGNOSIS, wb, progressBar);
        }
    }
}
