/*
 * Queues runnables first in, first out behind a running flag. Worker threads from setThreadCount
 * loop, taking and running tasks while the flag holds.
 */
package com.norrira.library.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Tasks in order of arrival. The owner takes them one by one (take blocks until there is one);
 * setThreadCount lets that many threads of the queue's own take and run them too.
 */
public class TaskQueue {

    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<Runnable>();
    private final List<Thread> workers = new ArrayList<Thread>();
    /**
     * Volatile, so worker threads see start and stop calls made on other threads.
     */
    private volatile boolean running;

    public void start() {
        running = true;
    }

    // tasks enqueued after stop are dropped
    public void enqueue(Runnable task) {
        if (running) {
            tasks.add(task);
        }
    }

    public Runnable take() {
        while (true) {
            try {
                // An interrupt does not end the wait; take keeps waiting until a task arrives.
                return tasks.take();
            } catch (InterruptedException e) {
                Logger.w("TaskQueue take interrupted");
            }
        }
    }

    public synchronized void setThreadCount(int count) {
        // Only adds threads, and a count at or below the current number does nothing. start must
        // come first: a worker made while not running leaves its loop at once, yet still counts
        // toward the number.
        while (workers.size() < count) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (running) {
                        take().run();
                    }
                }
            }, "norrira_task_" + workers.size());
            worker.setDaemon(true);
            workers.add(worker);
            worker.start();
        }
    }

    public void stop() {
        // Pending tasks are discarded, and enqueue drops new ones until start runs again.
        running = false;
        tasks.clear();
    }
}
