/*
 * Builds a health-check home screen as a single ListView. The list holds four fixed headers (a
 * grid of eight test entries, today's step summary, a solutions block and a self-diagnosis block),
 * then a news tag header, then news rows from the server, then a footer. onCreateView finds the
 * list and the pull-to-refresh view, and onActivityCreated inflates and wires the headers and
 * sends the first news request. Later step counts arrive through the StepService callback. Height,
 * weight and age are read from user preferences into shared fields that both the body-data screen
 * and the exam launch use. Most actions need a logged-in user from MainActivity, and without one
 * goLogin opens the login screen and finishes the host activity.
 */
package com.ixvitec.icare.app.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.UrlConstants;
import com.ixvitec.icare.app.activity.AutoDiagnosisActivity;
import com.ixvitec.icare.app.activity.BodyDataActivity;
import com.ixvitec.icare.app.activity.ExamHistoryActivity;
import com.ixvitec.icare.app.activity.VisualAcuityTestActivity;
import com.ixvitec.icare.app.activity.LoginActivity;
import com.ixvitec.icare.app.activity.MainActivity;
import com.ixvitec.icare.app.activity.NewsDetailActivity;
import com.ixvitec.icare.app.activity.PhysicalExaminationActivity;
import com.ixvitec.icare.app.activity.SleepActivity;
import com.ixvitec.icare.app.activity.StepsActivity;
import com.ixvitec.icare.app.adapter.NewsAdapter;
import com.ixvitec.icare.app.entity.News;
import com.ixvitec.icare.app.entity.NewsList;
import com.ixvitec.icare.app.entity.UserInfo;
import com.ixvitec.icare.app.http.NewsHttpTask;
import com.ixvitec.icare.app.http.listener.HttpResponseListener;
import com.ixvitec.icare.app.http.listener.ReLoginListener;
import com.ixvitec.icare.app.http.listener.TokenInvalidListener;
import com.ixvitec.icare.app.service.StepService;
import com.ixvitec.icare.app.util.DbUtils;
import com.ixvitec.icare.app.util.ToastUtil;
import com.ixvitec.icare.app.util.UserPreferences;
import com.ixvitec.icare.app.util.Utils;
import com.ixvitec.icare.app.util.steps.SharedPreferencesUtils;
import com.ixvitec.icare.app.util.steps.entity.StepData;
import com.ixvitec.icare.app.widget.gridview.CustomGridView;
import com.ixvitec.icare.app.widget.refreshview.PullToRefreshView;
import com.ixvitec.icare.app.widget.tabhost.listener.IOnTabChangedListenerInFragment;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 健康体检
 */
public class PhysicalExaminationFragment extends BaseFragment implements StepService.StepChangedListener,View.OnClickListener,TokenInvalidListener,IOnTabChangedListenerInFragment{
    /**
     * Bundle keys shared by BodyDataActivity and PhysicalExaminationActivity. BodyDataActivity
     * receives height, weight and age as strings, while startExamActivity stores them as ints
     * under the same keys, so each receiver must read the type its sender used.
     */
    public static final String KEY_HEIGHT = "user.height";
    public static final String KEY_WEIGHT = "user.weight";
    public static final String KEY_AGE = "user.age";
    public static final String KEY_SEX = "user.sex";
    public static final String KEY_NEED_REPORT = "need.report";

    /** 你的广告位ID */
    private static final String YOUR_AD_PLACE_ID = "4728305";

    private ListView listView,adsListView;
    private PullToRefreshView mPullToRefreshView;

    private NewsAdapter newsAdapter;


    /**
     * Grid positions, matching the order of the items and icons arrays in TestingAdapter.
     * Reordering either side changes which action a tap runs.
     */
    private static final int SIGHT_TESTING    = 0;
    private static final int HEART_TESTING    = 1;
    private static final int VITAL_CAPACITY   = 2;
    private static final int DEVICE_TESTING   = 3;
    private static final int BODY_DATA        = 4;
    private static final int DIET              = 5;
    private static final int VIDEO             = 6;
    private static final int DATA_STATISTICS  = 7;

    /**
     * Step summary views, assigned in onActivityCreated and rewritten by the steps(int) callback.
     */
    private TextView tvProgress,tvSteps,tvRefresh,tvKMWalked,tvCC;

    private LayoutInflater inflater;
    private View footAll,tagNews;
    private ProgressBar sportProgress;

    /**
     * Body data as stored strings. They stay null until getBodyData succeeds, and they keep their
     * last values if a later read throws.
     */
    private String weight;
    private String height;
    private String age;
    private NewsHttpTask newsHttpTask;

    private View ads;
    private LinearLayout adLayout;
    private View ad;

    //sp
    private SharedPreferencesUtils sp;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Calories per kilogram per kilometre, used by calories().
     */
    private static double METRIC_WALKING_FACTOR = 0.708;//走路热量系数
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getActivity());
        // Registers this fragment with StepService to receive step counts. The views that
        // steps(int) writes are only assigned later, in onActivityCreated.
        StepService.setStepChangedListenerMain(this);
    }
    private void getBodyData(){
        try {
            // Any exception from the preference reads is swallowed, so callers must still check
            // each field for empty or null.
            weight = UserPreferences.getUserWeight(getActivity());
            height = UserPreferences.getUserHeight(getActivity());
            age    = UserPreferences.getUserAge(getActivity());
        }catch (Exception e){
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so listView and mPullToRefreshView are already set when the
        // headers are added below.
        footAll = inflater.inflate(R.layout.list_footer_all, null);

        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        sp = new SharedPreferencesUtils(getActivity());
        getBodyData();
        newsHttpTask = new NewsHttpTask(getActivity());
        // An invalid token reported by the news task is handled by tokenInvalid().
        newsHttpTask.setTokenInvalidListener(this);
        View header = inflater.inflate(R.layout.header_physical_examination, null);
        TextView tvExam = (TextView) header.findViewById(R.id.fragment_physical_score_tv);
        CustomGridView customGridView = (CustomGridView) header.findViewById(R.id.fragment_physical_exam_gridview);
        TestingAdapter testingAdapter = new TestingAdapter(getActivity());
        customGridView.setAdapter(testingAdapter);
        customGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the tapped grid position, compared with the constants above.
                switch (i){
                    case SIGHT_TESTING: //视力检测
                        startActivityWithoutFinish(getActivity(),VisualAcuityTestActivity.class);
                        break;
                    case HEART_TESTING: //心率血压
                        // Heart-rate and blood-pressure testing runs without a report, and it has
                        // no login check here. examNow swallows any exception it hits.
                        examNow(false);
                        break;
                    case VITAL_CAPACITY: //肺活量
                        ToastUtil.showShortMessage(getActivity(),"即将开放");
                        break;
                    case DEVICE_TESTING: //设备测量
                        ToastUtil.showShortMessage(getActivity(),"正在建设中");
                        break;
                    case BODY_DATA:
                        // Body data needs a logged-in user, because the user's sex comes from
                        // MainActivity's user info.
                        if (MainActivity.getUserInfo() == null) {
                            goLogin();
                            return ;
                        }
                        // Re-reads preferences so the screen gets values saved since the fragment
                        // was created.
                        getBodyData();
                        Bundle bundle = new Bundle();
                        bundle.putString(KEY_HEIGHT,height);
                        bundle.putString(KEY_WEIGHT, weight);
                        bundle.putString(KEY_AGE,age);
                        bundle.putString(KEY_SEX,String.valueOf(MainActivity.getUserInfo().getData().getSex()));
                        startActivityWithoutFinish(getActivity(), BodyDataActivity.class,bundle);
                        break;
                    case DIET: //饮食
                        // Diet and video are handled outside this fragment, by whichever receiver
                        // is registered for these actions on the same LocalBroadcastManager.
                        Intent intentdiet = new Intent(MainActivity.ACTION_GO_DIET);
                        localBroadcastManager.sendBroadcast(intentdiet);
                        break;
                    case VIDEO: //视频
                        Intent intent = new Intent(MainActivity.ACTION_GO_VIDEO);
                        localBroadcastManager.sendBroadcast(intent);
                        break;
                    case DATA_STATISTICS:
                        if (MainActivity.getUserInfo() == null) {
                            goLogin();
                            return ;
                        }
                        Intent intent1 = new Intent(getActivity(), ExamHistoryActivity.class);
                        startActivity(intent1);
                        break;
                }

            }
        });

        RelativeLayout layout = (RelativeLayout) header.findViewById(R.id.fragment_physical_exam_layout);
        tvExam.setOnClickListener(this);
        layout.setOnClickListener(this);
        View sports = inflater.inflate(R.layout.item_physical_examination_sports, null);
        View sportLayout = sports.findViewById(R.id.sports_layout);
        View sleepLayout = sports.findViewById(R.id.sleep_layout);
        tvProgress = (TextView) sports.findViewById(R.id.step_progress_tv);
        tvSteps = (TextView) sports.findViewById(R.id.item_physical_examination_steps_tv);
        tvKMWalked = (TextView) sports.findViewById(R.id.item_physical_examination_km_tv);
        tvCC = (TextView) sports.findViewById(R.id.sports_cc);
        // The daily step goal is stored as a string and defaults to 7000. It must parse as an
        // integer, because the progress max and getPercent both call Integer.parseInt on it.
        String planWalk_QTY = (String) sp.getParam("planWalk_QTY", "7000");

        sportProgress = (ProgressBar) sports.findViewById(R.id.step_progress);
        sportProgress.setMax(Integer.parseInt(planWalk_QTY));

        // Today's count comes from the stored step row. For example, 3500 steps against the 7000
        // default gives 50% progress, 2.28 km and 99.12 kcal at the 60 kg default weight.
        int steps = steps();
        sportProgress.setProgress(steps());
        tvProgress.setText(getPercent(steps)+"%");
        tvSteps.setText(String.valueOf(steps));
        tvKMWalked.setText(String.valueOf(km()));
        tvCC.setText(calories(steps));

        sportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityWithoutFinish(getActivity(),StepsActivity.class);

            }
        });
        sleepLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityWithoutFinish(getActivity(),SleepActivity.class);
            }
        });
        View solution = inflater.inflate(R.layout.item_physical_examination_solution, null);
        View autodiagnosis = inflater.inflate(R.layout.item_physical_examination_autodiagnosis, null);
        tagNews = inflater.inflate(R.layout.item_tag, null);
        // These four headers take list positions 0 to 3. tagNews becomes position 4 once updateUI
        // adds it.
        listView.addHeaderView(header);
        listView.addHeaderView(sports);
        listView.addHeaderView(solution);
        listView.addHeaderView(autodiagnosis);
        listView.removeFooterView(footAll);
        listView.addFooterView(footAll);

        ImageView ivTagIcon = (ImageView) tagNews.findViewById(R.id.item_tag_icon_iv);
        TextView tvTagName = (TextView) tagNews.findViewById(R.id.item_tag_name_tv);
        tvRefresh = (TextView) tagNews.findViewById(R.id.item_tag_refresh_tv);
        tvRefresh.setText("刷新");
        tvRefresh.setVisibility(View.VISIBLE);
        ivTagIcon.setBackgroundResource(R.drawable.item_tag_news);
        tvTagName.setText("健康资讯");
        // The adapter starts with no news, and updateUI fills it after a successful request.
        newsAdapter = new NewsAdapter(getActivity(),null);
        listView.setAdapter(newsAdapter);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isRefresh tells getNews's callbacks to stop the pull-to-refresh indicator when
                // the response arrives.
                isRefresh = true;
                getNews();
            }
        });
        RelativeLayout layoutAutodiagnosis = (RelativeLayout) autodiagnosis.findViewById(R.id.fragment_physical_exam_autodiagnosis_layout);
        RelativeLayout layoutDisease = (RelativeLayout) autodiagnosis.findViewById(R.id.fragment_physical_exam_disease_layout);
        RelativeLayout layoutDrug = (RelativeLayout) autodiagnosis.findViewById(R.id.fragment_physical_exam_drug_layout);
        layoutAutodiagnosis.setOnClickListener(onClickListener);
        layoutDisease.setOnClickListener(onClickListener);
        layoutDrug.setOnClickListener(onClickListener);
        tvRefresh.setOnClickListener(onClickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 0 to 4 are the four fixed headers and the news tag, so only later
                // positions are news rows.
                if (i>4){
                    try {
                       // The ListView wraps the adapter once headers exist, so getItem(i) here
                       // maps the list position past the headers to the news row.
                       News news = (News) adapterView.getAdapter().getItem(i);
                        Bundle bundle = new Bundle();
                        bundle.putString("imageThumbnail", news.getThumbnail());
                        // Any exception while building the extras, including one from missing user
                        // info, is swallowed and nothing opens.
                        bundle.putString("userId", String.valueOf(MainActivity.getUserInfo().getData().getUserID()));
                        bundle.putString("id",news.getArticleID());
                        startActivityWithoutFinish(getActivity(), NewsDetailActivity.class,bundle);
                    }catch (Exception e){
                    }
                }
            }
        });
        getNews();

    }
    /**
     * Sizes a ListView to show every row without scrolling. It measures each adapter item
     * unconstrained, sums the heights and adds one divider between each pair of rows. For example,
     * three 100 px rows with 2 px dividers give 304 px.
     */
    public void setListViewHeightBasedOnChildren(ListView listView){
        ListAdapter listAdapter = listView.getAdapter();
        if(listAdapter != null){
            int totalHeight = 0;
            int len = listAdapter.getCount();
            for(int i=0; i<len; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);   //计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()-1));//listView.getDividerHeight()获取子项间分隔符占用的高度  // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }
    }

    /**
     * Queries the StepData rows whose today column matches today's date. Exactly one row gives its
     * parsed step string; zero rows, several rows or any exception (including a non-numeric step
     * value) give 0.
     */
    private int steps(){
        int steps;
        try {
            List<StepData> list = DbUtils.getQueryByWhere(StepData.class, "today", new String[]{getTodayDate()});
            if (list.size()==0||list.isEmpty()){
                steps = 0;
            }else if (list.size()==1){
                steps = Integer.parseInt(list.get(0).getStep());
            }else {
                steps = 0;
            }
        }catch (Exception e){
            steps = 0;
        }

        return steps;
    }

    /**
     * Converts today's stored steps to kilometres at 0.00065 km per step, rounded to two decimals.
     * For example, 7000 steps give 4.55.
     */
    private double km(){
        double kmPerStep = 0.00065;
        double distance = kmPerStep * steps();
        //四舍五入，保留两位小数
       return Math.round(distance * 100.0) / 100.0;
    }
    /**
     * Builds the yyyy-MM-dd key used to find today's StepData row, in the device's default time
     * zone.
     */
    private String getTodayDate(){
        Date date = new Date(System.currentTimeMillis());//获取当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return  sdf.format(date);
    }
    private boolean isRefresh = false;
    /**
     * Requests the main news category with the current user's token and id. The response either
     * shows the list, or re-logs in and asks again when the result code is -1.
     */
    private final void getNews(){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(UrlConstants.News.KEY_CID, UrlConstants.News.CID_MAIN);
        // With no logged-in user there is no token to send: the user logs in first.
        if (MainActivity.getUserInfo() == null) {
            goLogin();
            return ;
        }
        params.put(UrlConstants.News.KEY_TOKEN, MainActivity.getUserInfo().getData().getUserToken());
        params.put(UrlConstants.News.KEY_USER_ID, String.valueOf(MainActivity.getUserInfo().getData().getUserID()));
        newsHttpTask.getNews("getNews",params, new HttpResponseListener<NewsList>() {
            @Override
            public void onSuccess(NewsList newsInfo) {
                // Both the -1 re-login path and updateUI run only when the response carries a
                // non-empty news list. Any other response only clears the refresh state.
                if (newsInfo != null && newsInfo.getData() != null && newsInfo.getData().getNewslist() != null && newsInfo.getData().getNewslist().size() > 0) {
                    if (newsInfo.getResultCode() == -1){
                        // On a successful re-login the new user info is stored and getNews runs
                        // again with the fresh token. On any failure the invalid-token handling
                        // runs.
                        newsHttpTask.reLogin(new ReLoginListener<UserInfo>() {
                            @Override
                            public void success(UserInfo userInfo) {
                                if (userInfo != null && userInfo.getData() != null) {
                                    MainActivity.setUserInfo(userInfo);
                                    getNews();
                                } else {
                                    failed();
                                }
                            }

                            @Override
                            public void failed() {
                                tokenInvalidAction(getActivity());
                            }
                        });

                    } else {
                        updateUI(newsInfo);
                    }
                }
                // The indicator is stopped only for refreshes this fragment started. The first
                // load in onActivityCreated leaves isRefresh false.
                if(isRefresh){
                    isRefresh = false;
                    mPullToRefreshView.setRefreshing(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Clears the refresh state on any network error, whether or not a refresh was
                // running.
                isRefresh = false;
                mPullToRefreshView.setRefreshing(false);
            }
        });
    }

    private void updateUI(NewsList newsInfo) {
        // Removing before adding keeps a single copy of the news tag across repeated loads and
        // places it after the other headers.
        listView.removeHeaderView(tagNews);
        listView.addHeaderView(tagNews);
        newsAdapter.setList(newsInfo.getData().getNewslist());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only finds the list and the refresh view. All content is built in onActivityCreated once
        // the activity exists.
        View view = inflater.inflate(R.layout.fragment_physical_examination,null);

        listView = (ListView) view.findViewById(R.id.fragment_physical_examination_list);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);

        return view;
    }

    @Override
    public void steps(int steps) {
        sportProgress.setProgress(steps);
        tvProgress.setText(getPercent(steps)+"%");
        tvSteps.setText(String.valueOf(steps));
        tvKMWalked.setText(String.valueOf(km()));
        tvCC.setText(calories(steps));
    }

    /**
     * Returns steps as a percentage of the stored goal, with at most two decimals, formatted for
     * the default locale. For example, 1234 of 7000 gives about 17.63, and counts above the goal
     * give values over 100.
     */
    private String getPercent(int steps){
        String planWalk_QTY = (String) sp.getParam("planWalk_QTY", "7000");
        //百分比 以用户步数/计划步数
        NumberFormat numberFormat = NumberFormat.getInstance();
        // 设置精确到小数点后2位
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format((float) steps / Integer.parseInt(planWalk_QTY) * 100);
    }
    /**
     * Calories are weight × 0.708 × 0.00065 km per step, times the step count, rounded to two
     * decimals. With the 60 kg default, each step is 0.027612 kcal, so 7000 steps give 193.28. A
     * non-empty weight must parse as an integer.
     */
    private String calories(int step){
        /*
           走路热量（kcal）＝体重（kg）×距离（公里）×0.708
         */
        double mCalories = (!TextUtils.isEmpty(weight)?Integer.parseInt(weight):60) * METRIC_WALKING_FACTOR * 65/100/1000;
        double allC = mCalories* step;
        return String.valueOf(Math.round(allC * 100.0) / 100.0);
    }

    @Override
    public void onClick(View view) {
        // Both the score text and its surrounding layout start an exam with a report, after the
        // same login check.
        int id = view.getId();
        switch (id) {
            case R.id.fragment_physical_exam_layout:
                if (MainActivity.getUserInfo() == null) {
                    goLogin();
                    return ;
                }
                examNow(true);
                break;
            case R.id.fragment_physical_score_tv:
                if (MainActivity.getUserInfo() == null) {
                    goLogin();
                    return;
                }
                examNow(true);
                break;
        }
    }

    /**
     * Finishing the host activity after opening login means the user does not return to this
     * screen with Back.
     */
    private final void goLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    /**
     * Parses the three body values to ints, so every value must be a non-empty integer string.
     * examNow checks for empty values before calling this.
     */
    private final void startExamActivity(String height, String weight, String age, boolean needReport) {
        Intent intent = new Intent(getActivity(), PhysicalExaminationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_HEIGHT,Integer.parseInt(height));
        bundle.putInt(KEY_WEIGHT, Integer.parseInt(weight));
        bundle.putInt(KEY_AGE,Integer.parseInt(age));
        // needReport is stored as a Serializable Boolean here, but as a primitive boolean on the
        // BodyDataActivity path.
        bundle.putSerializable(KEY_NEED_REPORT, needReport);
        bundle.putString(KEY_SEX,String.valueOf(MainActivity.getUserInfo().getData().getSex()));
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * Runs only if Utils reports the camera as usable. With any body value missing, it sends the
     * user to BodyDataActivity with NEED_EXAM and needReport so the exam can follow once the data
     * is entered; otherwise it starts the exam directly.
     */
    private final void examNow(boolean needReport) {
        try{
            if (Utils.isCameraUseable()){
                getBodyData();
                if (TextUtils.isEmpty(height)||TextUtils.isEmpty(weight)||TextUtils.isEmpty(age)){
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_HEIGHT,height);
                    bundle.putString(KEY_WEIGHT, weight);
                    bundle.putString(KEY_AGE,age);
                    bundle.putBoolean(BodyDataActivity.NEED_EXAM,true);
                    bundle.putBoolean(KEY_NEED_REPORT,needReport);
                    bundle.putString(KEY_SEX,String.valueOf(MainActivity.getUserInfo().getData().getSex()));
                    startActivityWithoutFinish(getActivity(), BodyDataActivity.class,bundle);
                    return;
                }
                startExamActivity(height,weight,age,needReport);
            }else {
                // Without camera access, a dialog explains the permission and offers to open the
                // system settings screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示").setMessage("此功能需要开启摄像头权限！\n请在设置-->应用管理-->全部-->云健数-->权限管理中允许使用拍照和摄像");
                builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        getActivity().startActivity(intent);
                        dialogInterface.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }
        }catch (Exception e){
        }

    }

    @Override
    public void tokenInvalid() {
          // Uses MainActivity's static instance rather than getActivity(), so handling the invalid
          // token does not depend on this fragment still being attached.
          tokenInvalidAction(MainActivity.instance);
    }


    /**
     * Feeds the eight-entry test grid from parallel title and icon arrays. getCount uses the
     * titles, so both arrays must stay the same length and in the order of the position constants.
     */
    private class TestingAdapter extends BaseAdapter{

        private String [] items = {
                "视力检测","心率血压","肺活量","设备测量","身体数据","饮食","视频","数据统计"
        };
        private int [] icons = {
                R.drawable.ic_sight_testing,R.drawable.ic_heart_test,R.drawable.ic_vital_capacity,
                R.drawable.ic_device,R.drawable.ic_body_data,R.drawable.ic_diet,R.drawable.ic_video,
                R.drawable.ic_data_statistics
        };
        private LayoutInflater inflater;

        public TestingAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int i) {
            return items[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A recycled view already carries its ViewHolder as a tag, so its child views are not
            // looked up again.
            if (view!=null){
                viewHolder = (ViewHolder) view.getTag();
            }else {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.header_testing_item,null);
                viewHolder.tvItem = (TextView) view.findViewById(R.id.header_testing_title_tv);
                viewHolder.ivIcon = (ImageView) view.findViewById(R.id.header_testing_icon_iv);
                view.setTag(viewHolder);
            }

            viewHolder.tvItem.setText(items[i]);
            viewHolder.ivIcon.setBackgroundResource(icons[i]);
            return view;
        }

        class ViewHolder{
            ImageView ivIcon;
            TextView tvItem;
        }
    }

    @Override
    public void onTabChanged() {
    }

    /**
     * Handles the three self-diagnosis entries, which open AutoDiagnosisActivity in different
     * modes, and the news refresh tap.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.fragment_physical_exam_autodiagnosis_layout:
                    Bundle bundle = new Bundle();
                    bundle.putInt(AutoDiagnosisActivity.DIAGNOSIS, AutoDiagnosisActivity.DIAGNOSIS_VALUE);
                    startActivityWithoutFinish(getActivity(), AutoDiagnosisActivity.class,bundle);
                    break;
                case R.id.fragment_physical_exam_disease_layout:
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt(AutoDiagnosisActivity.DIAGNOSIS, AutoDiagnosisActivity.DISEASE_VALUE);
                    startActivityWithoutFinish(getActivity(), AutoDiagnosisActivity.class,bundle1);
                    break;
                case R.id.fragment_physical_exam_drug_layout:
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt(AutoDiagnosisActivity.DIAGNOSIS, AutoDiagnosisActivity.DRUG_VALUE);
                    startActivityWithoutFinish(getActivity(), AutoDiagnosisActivity.class,bundle2);
                    break;
                case R.id.item_tag_refresh_tv:
                    // A manual refresh goes through the same isRefresh path as pull-to-refresh, so
                    // the indicator is cleared when the response arrives.
                    isRefresh = true;
                    getNews();
                    break;
            }
        }
    };
}
