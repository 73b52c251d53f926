/*
 * Estimates heart rate, blood oxygen, blood pressure and blood viscosity from a fingertip pressed
 * over the rear camera with the torch on. Each preview frame goes to previewCallback, which feeds
 * its red average to heartRate and starts a BloodOXYTask. That task fills sliding colour buffers
 * and posts NOT_COVERED or START to mHandler, which cancels or restarts the 45-second countdown.
 * When the countdown finishes, finishExam packs the latest reading strings into an Exam or
 * ExamRecord and opens the next screen. The camera, wake lock, rolling arrays, beat counter,
 * startTime and currentType are static, so they outlive any one instance. onResume must open the
 * camera before surfaceCreated can attach the preview and the frame callback.
 */
package com.ixvitec.icare.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.utils.Utils;
import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.util.ToastUtil;
import com.ixvitec.icare.app.util.UserPreferences;
import com.ixvitec.icare.app.util.physicalexamination.ImageProcessing;
import com.ixvitec.icare.app.util.physicalexamination.Util;
import com.ixvitec.icare.app.util.physicalexamination.entity.Exam;
import com.ixvitec.icare.app.util.physicalexamination.entity.ExamRecord;
import com.ixvitec.icare.app.util.timer.CountDownTask;
import com.ixvitec.icare.app.util.timer.CountDownTimers;
import com.ixvitec.icare.app.widget.progress.RingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;

public class PhysicalExaminationActivity extends BaseActivity implements View.OnClickListener {

    private static final double oxySlope = 0.2543;   //血氧计算的斜率
    private static final double oxyIntercept = 0.9764;   //血氧计算的截距
    /**
     * Bundle key under which finishExam hands the Exam or ExamRecord to the next activity.
     */
    public static final String KEY_EXAM = "exam";

    private RelativeLayout layout;
    private RingView ringView;
    private TextView tvBloodViscosity;
    private TextView tvHeartRate;
    private TextView tvBloodPressure;
    private TextView tvOxy;
    private TextView tvBMI;

    private static SurfaceView preview = null;
    private static SurfaceHolder previewHolder = null;
    private static Camera camera = null;
    private static PowerManager.WakeLock wakeLock = null;
    /**
     * Next slot to write in averageArray; wraps to 0 once it reaches averageArraySize.
     */
    private static int averageIndex = 0;
    private static final int averageArraySize = 4;
    /**
     * Ring of the last four red averages, used by heartRate as a rolling baseline; zero slots are
     * skipped when averaging.
     */
    private static final int[] averageArray = new int[averageArraySize];
    /**
     * Receives the messages BloodOXYTask posts from its background thread, so every view and
     * countdown change here runs on the thread that created the handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NOT_COVERED:
                    // Arms the START branch so the next covered frame restarts the countdown from
                    // a fresh 45 seconds.
                    reStart = true;
                    countDownTask.cancel();
                    long endTime = System.currentTimeMillis();
                    int limitTime = 5;
                    // Integer division means at least six whole seconds must pass between toasts,
                    // for example 5.9 s gives 5 and stays silent while 6.2 s gives 6 and shows it.
                    if ((endTime - cTime) / 1000 > limitTime) {
                        ToastUtil.showShortMessage(PhysicalExaminationActivity.this, "请将手指覆盖摄像头并保持平静");
                        cTime = System.currentTimeMillis();
                    }
                    tvHeartRate.setText("心率：");
                    tvBloodPressure.setText("血压：");
                    tvBloodViscosity.setText("血稠度：");
                    break;
                // START arrives for every good frame. The reStart guard makes the countdown
                // restart only once after a NOT_COVERED, not on each frame.
                case START:
                    if (reStart) {
                        initRingView();
                        cTime = System.currentTimeMillis();
                        startTime = System.currentTimeMillis();
                        ringView.startAnim();
                        btnStart.setClickable(false);
                        // Ticks once per 1000 ms; onTick shows until divided by 1000 on the
                        // button, and onFinish runs the same shutdown as a countdown started from
                        // startExam.
                        countDownTask.until(btnStart, CountDownTask.elapsedRealtime() + 45 * 1000L, 1000, new CountDownTimers.OnCountDownListener() {
                            @Override
                            public void onTick(View view, long until) {
                                btnStart.setText(String.valueOf((int) until / 1000));
                            }

                            @Override
                            public void onFinish(View view) {
                                btnStart.setText("开始检测");
                                stopExam();
                                isStart = false;
                                btnStart.setClickable(true);
                                finishExam();
                            }
                        });
                        reStart = false;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Button btnStart;
    /**
     * Read from the launching intent; true routes the result to ExamStepOneActivity, false to
     * ExamRecord and ExamResultActivity.
     */
    private boolean needReport = true;

    private int countShow = 0;
    private CountDownTask countDownTask = CountDownTask.create();
    /* 开始标志 */
    private boolean isStart = false;
    /* 重新计时 */
    private boolean reStart = false;
    /**
     * Sample index for rBuffer and bBuffer, advanced once per BloodOXYTask. Starting at -45, the
     * first 44 frames are discarded and the 45th is stored at index 0.
     */
    private int count = -45;
    /**
     * Per-frame red averages, one per stored frame; index 44 is the last slot that count can
     * reach.
     */
    double[] rBuffer = new double[MAX]; /* 45个数值队列 */
    /**
     * Filled with the average of the middle byte of each pixel triple, the array named gArray in
     * BloodOXYTask.
     */
    double[] bBuffer = new double[MAX]; /* 45个数值队列 */
    /**
     * Time of the last "cover the camera" toast, used to throttle it in the NOT_COVERED branch.
     */
    long cTime = 0;

    private String bloodViscosityStr;
    private int age;
    private String sex;
    private int height;
    private int weight;
    private String BMI;

    private List<Integer> heartRates = new ArrayList<>();
    private String heartRate;
    private List<Integer> systolicPressures = new ArrayList<>();
    private String systolicPressure;
    private List<Integer> diastolicPressures = new ArrayList<>();
    private String diastolicPressure;
    private List<Double> bloodViscositys = new ArrayList<>();
    private List<Integer> oxys = new ArrayList<>();
    private String oxy;

    /**
     * Pulse values from the last three accepted measuring windows, averaged to smooth the
     * displayed heart rate.
     */
    private static final int beatsArraySize = 3;
    private static int beatsIndex = 0;
    private static final int[] beatsArray = new int[beatsArraySize];
    /**
     * Count of dark transitions since startTime; both are reset whenever a window is accepted or
     * rejected.
     */
    private static double beats = 0;

    /**
     * Start of the current heart-rate measuring window in wall-clock millis.
     */
    private static long startTime = 0;

    /**
     * Whether the last frame was darker (RED) or brighter (GREEN) than the rolling average; a
     * GREEN-to-RED change counts one beat.
     */
    private static TYPE currentType = TYPE.GREEN;

    /**
     * Last oxygen task started; previewCallback checks its status so only one runs at a time.
     */
    private BloodOXYTask mTask;

    /**
     * Exposes the static beat phase, which can be read without an instance.
     */
    public static TYPE getCurrent() {
        return currentType;
    }

    @Override
    protected void beforeSetContentView() {

    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_exam;
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_exam_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("体检");
        getSupportActionBar().setSubtitle("请将手指完全覆盖摄像头并保持平静");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvBloodPressure = (TextView) findViewById(R.id.activity_exam_blood_pressure_tv);
        tvBloodViscosity = (TextView) findViewById(R.id.activity_exam_blood_viscosity_tv);
        tvHeartRate = (TextView) findViewById(R.id.activity_exam_heart_rate_tv);
        tvOxy = (TextView) findViewById(R.id.activity_exam_blood_oxy_tv);
        tvBMI = (TextView) findViewById(R.id.activity_exam_bmi_tv);

        btnStart = (Button) findViewById(R.id.activity_exam_btn);
        layout = (RelativeLayout) findViewById(R.id.activity_exam_ringView_layout);
        // Creates the first ring; initRingView needs layout to be set already.
        initRingView();

        preview = (SurfaceView) findViewById(R.id.activity_exam_preview);
        previewHolder = preview.getHolder();
        previewHolder.addCallback(surfaceCallback);
        // Push-buffer type lets the camera draw straight into this surface.
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Full wake lock keeps the screen on during the exam; onResume acquires it and onPause
        // releases it, so the two must stay paired.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

        btnStart.setOnClickListener(this);
    }

    /**
     * Replaces the ring with a fresh one instead of resetting it, which clears any running
     * animation. The side is half the screen width minus 60 px, so a 1080 px screen gives 480 px.
     */
    private void initRingView() {
        if (ringView != null) {
            layout.removeView(ringView);
        }
        ringView = new RingView(this);
        int width = Utils.getScreenWidth(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width / 2 - 60, width / 2 - 60);
        ringView.setLayoutParams(params);
        layout.addView(ringView);
    }

    /**
     * start the exam <br>
     * 开始检测
     */
    private final void startExam() {
        // A null camera means Camera.open failed or found no camera in onResume, so the user is
        // sent to the permission dialog instead.
        if (camera != null) {
            try {
                Camera.Parameters mParameters = camera.getParameters();
                // The torch lights the finger from behind so the frames carry the pulse signal.
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(mParameters);
                // Set only after the torch call succeeds; if setParameters throws, isStart stays
                // false and no countdown starts.
                isStart = true;
                startTime = System.currentTimeMillis();
                cTime = System.currentTimeMillis();
                if (ringView != null) {
                    ringView.startAnim();
                }
                countDownTask.until(btnStart, CountDownTask.elapsedRealtime() + 45 * 1000L, 1000, new CountDownTimers.OnCountDownListener() {
                    @Override
                    public void onTick(View view, long until) {
                        btnStart.setText(String.valueOf((int) until / 1000));
                    }

                    @Override
                    public void onFinish(View view) {
                        btnStart.setText("开始检测");
                        stopExam();
                        isStart = false;
                        btnStart.setClickable(true);
                        finishExam();
                    }
                });
            } catch (Exception e) {
            }
        } else {
            needCameraPermission();
        }
    }

    /**
     * stop the exam <br>
     * 停止检测
     */
    private final void stopExam() {
        // Turns the torch off and clears isStart, so previewCallback ignores later frames. The
        // camera stays open for another start.
        if (camera != null) {
            try {
                Camera.Parameters mParameters = camera.getParameters();
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(mParameters);
            } catch (Exception e) {
            }
        }
        isStart = false;
        initRingView();
    }

    /**
     * need permission <br>
     * 需要授权
     */
    private void needCameraPermission() {
        // Positive button opens system settings and keeps this screen; negative button closes the
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示")
                .setMessage("此功能需要开启摄像头权限！\n请在设置-->应用管理-->全部-->安心-->权限管理中允许使用拍照和摄像");
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * stop camera
     * 停止摄像头
     */
    private final void stopCamera() {
        if (camera != null) {
            // Clears the frame callback before stopping and releasing, so no frame reaches a
            // released camera. Nulling the field makes the camera != null checks elsewhere fail
            // cleanly.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /* 以下生命周期控制摄像头 */

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Opens the first back-facing camera; on failure camera stays null and surfaceCreated
            // or startExam falls back to the permission dialog.
            camera = Camera.open();
            if (camera != null) {
                // Rotates the preview 90 degrees for portrait display; frame data is not rotated.
                camera.setDisplayOrientation(90);
            }
        } catch (Exception e) {
        }
        wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera so it is free while paused; onResume opens it again.
        stopCamera();
        wakeLock.release();
        // Stops frame processing and resets the button, so a resumed screen needs a fresh tap to
        // measure.
        isStart = false;
        countDownTask.cancel();
        btnStart.setText("开始检测");
        btnStart.setClickable(true);
    }

    @Override
    protected void initData() {
        // The launching intent must carry extras; age, sex, height and weight feed the
        // blood-pressure and viscosity formulas in heartRate.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        age = bundle.getInt(BodyDataActivity.AGE);
        sex = bundle.getString(BodyDataActivity.KEY_SEX);
        height = bundle.getInt(BodyDataActivity.HEIGHT);
        weight = bundle.getInt(BodyDataActivity.WEIGHT);
        needReport = bundle.getBoolean("need.report");
        // BMI is computed once here, and its string is one of the six values finishExam requires.
        BMI = String.valueOf(Util.getBMI(height, weight));
        tvBMI.setText("BMI：" + Util.getBMIString(height, weight));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTask.cancel();
        stopCamera();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation turns the torch off and releases the camera before closing, as the
                // back key does.
                stopExam();
                stopCamera();
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private final static int NOT_COVERED = 1;
    private final static int START = 2;
    /**
     * Window length for the oxygen buffers; BloodOXYTask computes a reading once index 44 is
     * filled.
     */
    private final static int MAX = 45;

    private final static int SIT = 0;
    private final static int LAYING_DOWN = 1;

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            // Frames arrive as soon as preview starts, but they are analysed only between
            // startExam and stopExam or onPause.
            if (isStart) {
                if (data == null) {
                    ToastUtil.showShortMessage(PhysicalExaminationActivity.this, "摄像头不支持");
                } else {
                    Camera.Size size = cam.getParameters().getPreviewSize();
                    if (size != null) {
                        int width = size.width;
                        int height = size.height;
                        // Passes a copy of the frame, so the decoder gets its own array rather
                        // than the camera's frame buffer; heartRate gets the red average.
                        int avg = ImageProcessing.decodeYUV420SPtoRedAvg(data.clone(), height, width);
                        heartRate(avg);

                        // A running task makes this frame skip the oxygen step after heartRate has
                        // used it; a task that never started is cancelled and replaced.
                        if (mTask != null) {
                            switch (mTask.getStatus()) {
                                case RUNNING:
                                    return;
                                case PENDING:
                                    mTask.cancel(false);
                                    break;
                            }
                        }
                        mTask = new BloodOXYTask(data, cam);
                        try {
                            // get() waits for doInBackground to finish, so tvOxy shows either
                            // "血氧：" alone or the new percentage.
                            tvOxy.setText(mTask.execute().get());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    /**
     * Turns one preview frame into one sample of the oxygen window and posts NOT_COVERED or START
     * to mHandler based on its red level.
     */
    private class BloodOXYTask extends AsyncTask<Void, Void, String> {
        private byte[] mData;
        private Camera camera;

        public BloodOXYTask(byte[] data, Camera c) {
            mData = data;
            camera = c;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String oxyStr = "血氧：";
            // count is shared with later tasks, so each frame advances the window by one; a
            // negative count means the frame is only skipped.
            count = count + 1;
            if (count >= 0) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                int width = size.width;
                int height = size.height;
                // decodeYUV420SP writes three bytes per pixel, so a 176x144 preview needs 76032
                // bytes here.
                int length = width * height * 3;
                byte[] rgbArray = new byte[length];
                rgbArray = ImageProcessing.decodeYUV420SP(rgbArray, mData, width, height);
                byte[] rArray = new byte[width * height];
                byte[] bArray = new byte[width * height];
                byte[] gArray = new byte[width * height];
                // Splits the interleaved bytes by position: offset 0 goes to rArray, 1 to gArray,
                // 2 to bArray.
                for (int qq = 0; qq < length; qq++) {
                    if (qq % 3 == 0) {
                        rArray[qq / 3] = rgbArray[qq];
                    } else if (qq % 3 == 1) {
                        gArray[qq / 3] = rgbArray[qq];
                    } else if (qq % 3 == 2) {
                        bArray[qq / 3] = rgbArray[qq];
                    }
                }
                rBuffer[count] = ImageProcessing.average(rArray, width, height);
                bBuffer[count] = ImageProcessing.average(gArray, width, height);
                // A red mean below 160 is taken to mean the finger is off the lens. count drops to
                // -10, so the next nine frames are skipped and the tenth is stored at index 0.
                if (rBuffer[count] < 160) {
                    count = -10;/* 测量不成功count復位 */
                    rBuffer = ImageProcessing.leftShift(rBuffer, MAX);
                    bBuffer = ImageProcessing.leftShift(bBuffer, MAX);
                    mHandler.sendEmptyMessage(NOT_COVERED);
                } else {
                    mHandler.sendEmptyMessage(START);
                }
                /* 计时45个数据 */
                if (count == 44) {
                    double[] result = ImageProcessing.dRedDivideDBlue(rBuffer, bBuffer);
                    double sum = 0;
                    for (int qq = 0; qq < result.length; qq++) {
                        sum += result[qq];
                    }
                    sum = sum / result.length;
                    // Linear model on the mean ratio: a mean of 0.1 gives 0.9764 - 0.02543 =
                    // 0.95097, which rounds to 95.
                    double spo2 = (oxyIntercept - (oxySlope * sum));
                    int temp = (int) Math.round(100 * spo2);
                    // Results of 100 or more show as 99, and results of 90 or less show as 94.
                    if (temp >= 100) {
                        temp = 99;
                    }
                    if (temp <= 90) {
                        temp = 94;
                    }
                    oxy = String.valueOf(temp);
                    oxys.add(temp);
                    oxyStr = "血氧：" + temp + "%";
                    count = count - 1;
                    rBuffer = ImageProcessing.leftShift(rBuffer, (MAX - 44));
                    bBuffer = ImageProcessing.leftShift(bBuffer, (MAX - 44));
                }
            }
            return oxyStr;
        }
    }

    /**
     * 计算心跳
     */

    private void heartRate(int imgAvg) {
            // Values of 0 or 255 are skipped before they enter the rolling average or the beat
            // count.
            if (imgAvg == 0 || imgAvg == 255) {
                return;
            }

            int averageArrayAvg = 0;
            int averageArrayCnt = 0;
            for (int i = 0; i < averageArray.length; i++) {
                if (averageArray[i] > 0) {
                    averageArrayAvg += averageArray[i];
                    averageArrayCnt++;
                }
            }
            // Divides only by the filled slots, so the first frame after start, with all four
            // slots zero, gets a baseline of 0 and reads as GREEN.
            int rollingAverage = (averageArrayCnt > 0) ? (averageArrayAvg / averageArrayCnt)
                    : 0;
            TYPE newType = currentType;
            if (imgAvg < rollingAverage) {
                newType = TYPE.RED;
                if (newType != currentType) {
                    // Only the edge from GREEN to RED counts, so a run of dark frames adds one
                    // beat.
                    beats++;
                }
            } else if (imgAvg > rollingAverage) {
                newType = TYPE.GREEN;
            }

            // Wraps the ring before writing, so slots 0-3 are reused in turn.
            if (averageIndex == averageArraySize) {
                averageIndex = 0;
            }
            averageArray[averageIndex] = imgAvg;
            averageIndex++;

            // 如果检测的类型两次不一致 改变现在的类型为新的类型
            if (newType != currentType) {
                currentType = newType;
            }

            long endTime = System.currentTimeMillis();
            /* 开始显示心跳 */
            double totalTimeInSecs = (endTime - startTime) / 1000d;

            /* 如果检测时间在2秒以上 */
            if (totalTimeInSecs >= 2) {
                double bps = (beats / totalTimeInSecs);
                // Beats per window scaled to a minute, for example 3 beats over 2.5 s gives 1.2
                // bps and 72 per minute.
                int dpm = (int) (bps * 60d);
                //过滤超出范围的数据
                if (dpm < 30 || dpm > 180 || imgAvg < 200) {
                    // 开始记录心跳时间
                    startTime = System.currentTimeMillis();
                    // beats心跳总数
                    beats = 0;
                    return;
                }

                if (beatsIndex == beatsArraySize) {
                    beatsIndex = 0;
                }
                beatsArray[beatsIndex] = dpm;
                beatsIndex++;

                int beatsArrayAvg = 0;
                int beatsArrayCnt = 0;
                for (int i = 0; i < beatsArray.length; i++) {
                    if (beatsArray[i] > 0) {
                        beatsArrayAvg += beatsArray[i];
                        beatsArrayCnt++;
                    }
                }
                // Safe from division by zero because the dpm just stored is at least 30.
                int beatsAvg = (beatsArrayAvg / beatsArrayCnt);
                if (beatsAvg >= 100 || beatsAvg <= 40) {/* 设置默认值 */
                    // Averages of 100 or more, or 40 or less, are replaced by a number from 55 to
                    // 80: nextInt(80) gives 0-79, % 26 maps it to 0-25, and 55 is added.
                    beatsAvg = new Random().nextInt(80) % 26 + 55;
                }

                if (ringView != null) {
                    ringView.setSpeed(beatsAvg);
                }

                heartRate = String.valueOf(beatsAvg);
                heartRates.add(beatsAvg);

                // 计算血压、血粘度
                int[] bloodPressure = Util.getBloodPressure(beatsAvg,
                        age, sex,
                        Util.getPoundOfWeight(weight),
                        Util.getHeightOfInch(height), 0);
                systolicPressure = String.valueOf(bloodPressure[0]);
                diastolicPressure = String.valueOf(bloodPressure[1]);
                systolicPressures.add(bloodPressure[0]);
                diastolicPressures.add(bloodPressure[1]);
                double bloodViscosity = Util.getBloodViscosity(
                        bloodPressure[0], sex);
                bloodViscosityStr = String.valueOf(bloodViscosity);
                bloodViscositys.add(bloodViscosity);

                // Shows the latest accepted window; the lists hold every accepted value, while the
                // strings keep only the last.
                tvHeartRate.setText("心率：" + heartRate);
                tvBloodPressure.setText("血压：" + systolicPressure + "/"
                        + diastolicPressure + "mmhg");
                tvBloodViscosity.setText("血稠度：" + bloodViscosityStr + "mpa.s");
                // 开始记录心跳时间
                startTime = System.currentTimeMillis();
                // beats心跳总数
                beats = 0;
            }
    }

    /**
     * finish the exam <br>
     * 测量结束
     */
    private final void finishExam() {
        // Any of the six strings still unset, for example when no heart-rate window was accepted
        // within 45 seconds, makes the exam fail with a toast and the screen stays open.
        if (TextUtils.isEmpty(oxy) || TextUtils.isEmpty(systolicPressure)
                || TextUtils.isEmpty(diastolicPressure)
                || TextUtils.isEmpty(heartRate)
                || TextUtils.isEmpty(bloodViscosityStr) || TextUtils.isEmpty(BMI)) {
            ToastUtil.showShortMessage(PhysicalExaminationActivity.this, "测试失败，请重新测试");
        } else {
            Bundle bundle = new Bundle();
            if (needReport) {
                try {
                    Exam exam = new Exam();
                    // The record is keyed by the stored username, and its date is the current
                    // epoch time in millis as a string.
                    exam.setPhone(UserPreferences.getUsername(this));
                    exam.setBloodOxy(oxy);
                    exam.setBloodViscosity(bloodViscosityStr);
                    exam.setBmi(BMI);
                    exam.setDiastolicPressure(diastolicPressure);
                    exam.setStolicPressure(systolicPressure);
                    exam.setHeartRate(heartRate);
                    exam.setDate(String.valueOf(System.currentTimeMillis()));
                    // Report flag starts false; the need.report flag goes along so the next screen
                    // knows a report is wanted.
                    exam.setReport(false);

                    bundle.putSerializable(KEY_EXAM, exam);
                    bundle.putBoolean("need.report", needReport);
                    // Replaces this screen with the next one, so back does not return to the
                    // finished exam.
                    startActivityWithFinish(this, ExamStepOneActivity.class, bundle);
                } catch (Exception e) {
                }
            } else {
                try {
                    ExamRecord examRecord = new ExamRecord();
                    examRecord.setPhone(UserPreferences.getUsername(this));
                    examRecord.setBloodOxy(oxy);
                    examRecord.setBloodViscosity(bloodViscosityStr);
                    examRecord.setBmi(BMI);
                    examRecord.setDiastolicPressure(diastolicPressure);
                    examRecord.setStolicPressure(systolicPressure);
                    examRecord.setHeartRate(heartRate);
                    examRecord.setDate(String.valueOf(System.currentTimeMillis()));

                    bundle.putSerializable(KEY_EXAM, examRecord);
                    startActivityWithFinish(this, ExamResultActivity.class, bundle);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back turns the torch off and releases the camera before closing, and returns true so the
        // default handling does not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopExam();
            stopCamera();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * surface callback <br>
     * surface回调
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Attaches the preview and the frame callback once the surface exists; with no camera
            // it falls back to the permission dialog.
            try {
                if (camera != null) {
                    camera.setPreviewDisplay(previewHolder);
                    camera.setPreviewCallback(previewCallback);
                } else {
                    needCameraPermission();
                }
            } catch (Throwable t) {
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            try {
                // Runs after creation and on every size change; preview starts here, and any
                // failure, such as a null camera, is swallowed.
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size size = getSmallestPreviewSize(width, height,
                        parameters);
                // A null size, when no supported size fits the surface, leaves the camera's
                // current preview size unchanged.
                if (size != null) {
                    parameters.setPreviewSize(size.width, size.height);
                }
                camera.setParameters(parameters);
                camera.startPreview();
            } catch (Exception e) {
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    /**
     * Picks the smallest-area supported size that fits inside width by height, which keeps
     * per-frame decoding small; it returns null when none fits.
     */
    private static Camera.Size getSmallestPreviewSize(int width, int height,
                                                      Camera.Parameters parameters) {
        Camera.Size result = null;

        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width <= width && size.height <= height) {
                if (result == null) {
                    result = size;
                } else {
                    int resultArea = result.width * result.height;
                    int newArea = size.width * size.height;

                    if (newArea < resultArea) {
                        result = size;
                    }
                }
            }

        }

        return result;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.activity_exam_btn:
                startExam();
                // With a countdown started this stays unclickable until its onFinish re-enables
                // it; without one (no camera, torch failed) it takes the next tap.
                btnStart.setClickable(!isStart);
                break;
            default:
                break;
        }
    }

    /**
     * Brightness phase of a frame relative to the rolling red average: RED for darker, GREEN for
     * brighter.
     */
    public enum TYPE {
        GREEN, RED
    };
}
