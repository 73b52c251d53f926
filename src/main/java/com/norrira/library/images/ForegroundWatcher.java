/*
 * Polls every 300 ms on a Timer thread to see whether the app is in the foreground, and calls the
 * subclass hooks once per change.
 */
package com.norrira.library.images;

import android.content.Context;

import com.norrira.library.util.AppUtils;
import com.norrira.library.util.ContextUtils;
import com.norrira.library.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public abstract class ForegroundWatcher {

    private int counter = 0;
    private Timer timer;

    /**
     * Starts false, so a first poll in the foreground calls nothing, while a first poll in the
     * background calls onEnterBackground.
     */
    private boolean inBackground = false;

    public ForegroundWatcher(){
        timer = new Timer();
    }

    protected abstract void onEnterForeground();
    protected abstract void onEnterBackground();

    /**
     * A cancelled Timer cannot schedule again, so calling start after stop throws
     * IllegalStateException.
     */
    public void stop() {
        timer.cancel();
    }

    public void start(final Context context) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The hooks run on the Timer thread, not the main thread, and a poll with an
                // invalid context changes nothing.
                if (ContextUtils.isContextValid(context) && AppUtils.isAppInForeground(context) && inBackground) {
                    inBackground = false;
                    Logger.info("Application enter foreground");
                    onEnterForeground();
                }

                if (ContextUtils.isContextValid(context) && !AppUtils.isAppInForeground(context) && !inBackground) {
                    inBackground = true;
                    Logger.info("Application enter background");
                    onEnterBackground();
                }
            }
        }, 0, 300);
    }

}
