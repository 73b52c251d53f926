/*
 * Lists the exams stored on the device for the current username and opens the matching step screen
 * for a tapped exam. getReports queries the database in the background behind a cancelable loading
 * dialog, then shows either the list or an empty-text view. Deleting an entry on long press does
 * not change the adapter directly. Instead it broadcasts UPDATE_ACTION through
 * LocalBroadcastManager, and DataReceiver turns that into a new getReports call with isUpdate set.
 * The receiver is registered in initData and unregistered in onDestroy.
 */
package com.ixvitec.icare.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.adapter.ExamHistoryAdapter;
import com.ixvitec.icare.app.asynctask.AsyncTasks;
import com.ixvitec.icare.app.asynctask.BackgroundWork;
import com.ixvitec.icare.app.asynctask.CompletionListener;
import com.ixvitec.icare.app.util.ActivityManager;
import com.ixvitec.icare.app.util.DbUtils;
import com.ixvitec.icare.app.util.ToastUtil;
import com.ixvitec.icare.app.util.UserPreferences;
import com.ixvitec.icare.app.util.physicalexamination.entity.Exam;
import com.ixvitec.icare.app.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 体检历史记录
 * 
 * @Title ExamHistoryActivity.java
 * @Package com.ixvitec.icare.app.activity
 */
public class ExamHistoryActivity extends BaseActivity
{
    /**
     * Local broadcast action that makes this screen reload its list; it is sent after a delete.
     */
    public static final String UPDATE_ACTION = "exam.update";

    private ListView mListView;

    /**
     * Empty starting list handed to the adapter; later query results go through setData rather
     * than into this field.
     */
    private List<Exam> list = new ArrayList<Exam>();

    private ExamHistoryAdapter examHistoryAdapter;
    
    private TextView tvEmpty;
    
    /**
     * Only picks the loading-dialog message; the receiver sets it, and it is cleared when the
     * query ends, whether it succeeds or fails.
     */
    private boolean isUpdate = false;
    
    private LocalBroadcastManager localBroadcastManager;
    
    private DataReceiver dataReceiver;

    @Override
    protected void beforeSetContentView()
    {

    }

    @Override
    protected int setLayoutId()
    {
        return R.layout.activity_exam_report_history;
    }

    @Override
    protected void initViews()
    {
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setTitle("体检历史记录");
        actionBar.setDisplayHomeAsUpEnabled(true);

        mListView = (ListView) this.findViewById(R.id.activity_exam_history_lv);
        tvEmpty = (TextView) findViewById(R.id.activity_exam_history_empty_tv);
        examHistoryAdapter = new ExamHistoryAdapter(this, list);
        mListView.setAdapter(examHistoryAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Exam exam = (Exam) parent.getAdapter().getItem(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("exam", exam);
                // A reported exam or a finished one opens step one. An unfinished exam resumes at
                // step two if it stopped at step 1, or at step three with need.report if it
                // stopped at step 2. Any other step value opens nothing.
                if (exam.isReport())
                {
                    ExamHistoryActivity.this.startActivityWithoutFinish(ExamHistoryActivity.this, ExamStepOneActivity.class, bundle);
                }
                else
                {
                    if (!exam.isFinish())
                    {
                        if (exam.getStep() == 1)
                        {
                            ExamHistoryActivity.this.startActivityWithoutFinish(ExamHistoryActivity.this, ExamStepTwoActivity.class, bundle);
                        }
                        else if (exam.getStep() == 2)
                        {
                            bundle.putBoolean("need.report", true);
                            ExamHistoryActivity.this.startActivityWithoutFinish(ExamHistoryActivity.this, ExamStepThreeActivity.class, bundle);
                        }
                    }
                    else
                    {
                        ExamHistoryActivity.this.startActivityWithoutFinish(ExamHistoryActivity.this, ExamStepOneActivity.class, bundle);
                    }
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id)
            {

                AlertDialog.Builder builder = new AlertDialog.Builder(ExamHistoryActivity.this);
                builder.setTitle("删除提示").setMessage("确定删除吗？");
                builder.setPositiveButton("删除", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The item is looked up only when Delete is pressed, using the position
                        // captured at the long press.
                        Exam exam = (Exam) parent.getAdapter().getItem(position);
                        DbUtils.delete(exam);
                        dialog.dismiss();
                        ToastUtil.showShortMessage(ExamHistoryActivity.this, "删除成功");
                        Intent intent = new Intent();
                        intent.setAction(UPDATE_ACTION);
                        // The list is refreshed by broadcast instead of by editing the adapter, so
                        // the reload runs the same query as the first load.
                        localBroadcastManager.sendBroadcast(intent);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                // Returning true consumes the long press, so it does not also fire the item click.
                return true;
            }
        });

    }

    @Override
    protected void initData()
    {
        initReceiver();
        getReports();
    }
    
    /**
     * 获取本地体检历史记录
     */
    private void getReports()
    {
        String tips = "正在查询，请稍后";
        if (isUpdate)
        {
            tips = "正在更新数据，请稍后";
        }
        final LoadingDialog loadingDialog = new LoadingDialog(this, tips);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
        AsyncTasks.executeInBackground(new BackgroundWork<List<Exam>>()
        {
            @Override
            public List<Exam> doInBackground() throws Exception
            {
                // Exams are filtered on the phone column against the saved username, so each login
                // sees only its own records.
                return DbUtils.getQueryByWhere(Exam.class, "phone", new String[] { UserPreferences.getUsername(ExamHistoryActivity.this) });
            }
        }, new CompletionListener<List<Exam>>()
        {
            @Override
            public void onSuccess(List<Exam> result)
            {
                isUpdate = false;
                loadingDialog.dismiss();
                // A null or empty result hides the list and shows the empty text; the adapter
                // keeps its previous data in that case.
                if (result != null && result.size() > 0)
                {
                    examHistoryAdapter.setData(result);
                    tvEmpty.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
                else
                {
                    tvEmpty.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception e)
            {
                isUpdate = false;
                loadingDialog.dismiss();
                // On error the list and empty view stay as they were; only a toast reports the
                // failure.
                ToastUtil.showShortMessage(ExamHistoryActivity.this, "读取数据出错");
            }
        });
    }
    
    /**
     * 初始化本地广播
     */
    private final void initReceiver()
    {
        dataReceiver = new DataReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPDATE_ACTION);
        localBroadcastManager.registerReceiver(dataReceiver, filter);
    }

    /**
     * 广播接收
     *
     */
    private class DataReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The action is checked even though the filter registered in initReceiver admits only
            // UPDATE_ACTION.
            if (intent.getAction().equals(UPDATE_ACTION))
            {
                isUpdate = true;
                getReports();
            }
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in initReceiver, so the receiver lives exactly as long as
        // this screen.
        localBroadcastManager.unregisterReceiver(dataReceiver);
        ActivityManager.finishActivity(this);
    }
}
