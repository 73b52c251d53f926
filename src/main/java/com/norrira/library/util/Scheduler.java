/*
 * Delays tasks on one shared daemon thread.
 */
package com.norrira.library.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task later on the library's timer thread.
 */
public class Scheduler {

    /**
     * With a single thread, tasks run one at a time and a slow task delays those due after it; as
     * a daemon the thread never keeps the process alive.
     */
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "norrira_timer");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void schedule(int seconds, Runnable task) {
        timer.schedule(task, seconds, TimeUnit.SECONDS);
    }
}
