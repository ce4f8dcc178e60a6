/*
 * Schedules a self-reposting tick on a main-looper handler. start posts it once, and stop clears
 * the flag and removes any pending post.
 */
package com.mivorio.dev86290.app252984;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every half second, from start until stop.
 */
final class ProgressTimer {
    private static final long INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private boolean running;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            task.run();
            // Reposts after the task returns, so the period is 500 ms plus the time the task
            // takes.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    ProgressTimer(Runnable task) {
        this.task = task;
    }

    void start() {
        // The flag keeps repeated start calls from posting a second chain of ticks. The first tick
        // comes after one interval, not at once.
        if (!running) {
            running = true;
            handler.postDelayed(tick, INTERVAL_MS);
        }
    }

    void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
