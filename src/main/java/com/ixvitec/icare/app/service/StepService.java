/*
 * Loads today's count from the database at creation and registers a single sensor. Every sensor
 * event and every client request first rolls over to a new day if the date has changed; sensor
 * events then work out a new count and pass it to Step, which saves it and notifies the static
 * listener. START_STICKY asks the system to restart the service after it is killed.
 */
package com.ixvitec.icare.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ixvitec.icare.app.util.DbUtils;
import com.ixvitec.icare.app.util.steps.Constant;
import com.ixvitec.icare.app.util.steps.StepCallBack;
import com.ixvitec.icare.app.util.steps.entity.StepData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Counts today's steps from the step-counter sensor (or the step detector where there is no
 * counter) and keeps them in the database as today's StepData ("today" yyyy-MM-dd, "step").
 * The home screen hears each change through setStepChangedListenerMain; a bound client asks with
 * Constant.MSG_FROM_CLIENT and gets Constant.MSG_FROM_SERVER with the count under "step".
 */
public class StepService extends Service implements SensorEventListener, StepCallBack {

    public interface StepChangedListener {
        void steps(int steps);
    }

    public static final String KEY_STEP = "step";

    /**
     * Static, so it outlives any one service instance; it holds one listener at a time, and null
     * stops the updates.
     */
    private static StepChangedListener stepChangedListenerMain;

    public static void setStepChangedListenerMain(StepChangedListener listener) {
        stepChangedListenerMain = listener;
    }

    private SensorManager sensorManager;
    private String today;
    private int steps;
    /** The counter sensor's reading when today's counting started in this service; -1 = none yet. */
    private float counterBase = -1;
    /**
     * Today's count at the moment counterBase was taken.
     */
    private int stepsAtBase;

    /**
     * Built with the service, so messages are handled on the thread that creates it.
     */
    private final Messenger messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Constant.MSG_FROM_CLIENT && msg.replyTo != null) {
                Message reply = Message.obtain(null, Constant.MSG_FROM_SERVER);
                Bundle data = new Bundle();
                data.putInt(KEY_STEP, currentSteps());
                reply.setData(data);
                try {
                    msg.replyTo.send(reply);
                } catch (RemoteException e) {
                }
            } else {
                super.handleMessage(msg);
            }
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
        today = todayDate();
        // Carries on from the saved value, so a restart keeps the day's count.
        steps = readSteps(today);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Only one sensor is registered, and the counter takes priority.
        Sensor counter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (counter != null) {
            sensorManager.registerListener(this, counter, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            Sensor detector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            if (detector != null) {
                sensorManager.registerListener(this, detector, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Checked first, so a step after midnight is counted in the new day.
        newDay();
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            // The counter counts since boot: today's steps grow by how far it moved since the base.
            float value = event.values[0];
            // A new base is taken on the first event and whenever the value drops, as after a
            // reboot. For example, base 1000 with 200 steps saved, then a reading of 1050, gives
            // 250.
            if (counterBase < 0 || value < counterBase) {
                counterBase = value;
                stepsAtBase = steps;
            }
            Step(stepsAtBase + (int) (value - counterBase));
        } else if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            // Each detector event counts as one step.
            Step(steps + 1);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * A new count for today: keep it and tell the home screen.
     */
    @Override
    public void Step(int step) {
        // A reading that does not change the count neither writes to the database nor calls the
        // listener.
        if (step == steps) {
            return;
        }
        steps = step;
        saveSteps(today, steps);
        if (stepChangedListenerMain != null) {
            stepChangedListenerMain.steps(steps);
        }
    }

    private int currentSteps() {
        // So a client asking just after midnight gets the new day's count, not the last day's.
        newDay();
        return steps;
    }

    /** After midnight the count starts again at 0 in a new row. */
    private void newDay() {
        String date = todayDate();
        if (!date.equals(today)) {
            today = date;
            // This is 0 when no row exists yet for the new date; if a row was already saved, its
            // count is taken up.
            steps = readSteps(today);
            // Forces a new base at the next counter event, so the last day's movement is not
            // added.
            counterBase = -1;
        }
    }

    private static String todayDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
    }

    private static StepData findDay(String day) {
        List<StepData> list = DbUtils.getQueryByWhere(StepData.class, "today", new String[]{day});
        // Only the first row is used when several share a date.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    private static int readSteps(String day) {
        try {
            StepData data = findDay(day);
            // A missing row and a step value that is not a number both give 0.
            return data == null ? 0 : Integer.parseInt(data.getStep());
        } catch (Exception e) {
            return 0;
        }
    }

    private static void saveSteps(String day, int steps) {
        StepData data = findDay(day);
        // Creates the day's row on the first save and updates it after that.
        if (data == null) {
            data = new StepData();
            data.setToday(day);
            data.setStep(String.valueOf(steps));
            DbUtils.insert(data);
        } else {
            data.setStep(String.valueOf(steps));
            DbUtils.update(data);
        }
    }
}
