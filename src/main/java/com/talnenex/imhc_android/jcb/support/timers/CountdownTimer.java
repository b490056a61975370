/*
 * Wraps android.os.CountDownTimer so a countdown can be paused and resumed. A non-null timer means
 * the countdown is running; endTime, an elapsedRealtime deadline, then gives the time left. While
 * it is stopped, remaining holds the time left. start, pause, resume and cancel all drop or
 * replace the inner timer. The inner onFinish clears both fields before it calls the subclass, so
 * every later query reports 0.
 */
package com.talnenex.imhc_android.jcb.support.timers;

import android.os.CountDownTimer;
import android.os.SystemClock;

/**
 * Countdown that can be paused and resumed. Each start or resume runs a new
 * android.os.CountDownTimer over the time that is still left.
 */
public abstract class CountdownTimer {

    private final long millisInFuture;
    private final long interval;
    private long remaining;
    private long endTime;
    private CountDownTimer timer;

    public CountdownTimer(long millisInFuture, long interval) {
        this.millisInFuture = millisInFuture;
        this.interval = interval;
        this.remaining = millisInFuture;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * Starts (or restarts) the countdown from the full duration.
     */
    public void start() {
        stopInner();
        remaining = millisInFuture;
        run();
    }

    /**
     * Stops the countdown for good. onFinish is not called and getRemaining returns 0.
     */
    public void cancel() {
        stopInner();
        remaining = 0;
    }

    /**
     * Holds the countdown; getRemaining keeps the time that was left.
     */
    public void pause() {
        if (timer != null) {
            // Clamped to 1 so that a pause landing on or just past the deadline still leaves
            // remaining above 0 and resume can run again. For example, endTime 5000 read at clock
            // 5003 keeps 1 ms.
            remaining = Math.max(endTime - SystemClock.elapsedRealtime(), 1);
            stopInner();
        }
    }

    /**
     * Continues a paused countdown with the time that was left.
     */
    public void resume() {
        // Does nothing while the countdown runs (timer set), and also after cancel or onFinish,
        // because both set remaining to 0.
        if (timer == null && remaining > 0) {
            run();
        }
    }

    /**
     * Milliseconds left, above 0 until onFinish has run (or cancel was called).
     */
    public long getRemaining() {
        if (timer != null) {
            return Math.max(endTime - SystemClock.elapsedRealtime(), 1);
        }
        return remaining;
    }

    private void run() {
        // elapsedRealtime does not jump when the wall clock is changed, so the deadline stays
        // valid across clock adjustments.
        endTime = SystemClock.elapsedRealtime() + remaining;
        timer = new CountDownTimer(remaining, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                CountdownTimer.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Cleared before the subclass callback, so getRemaining already returns 0 inside
                // onFinish and a start called from there does not cancel the finishing timer.
                timer = null;
                remaining = 0;
                CountdownTimer.this.onFinish();
            }
        };
        timer.start();
    }

    private void stopInner() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
