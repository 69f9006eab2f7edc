/*
 * Repeats a Runnable at a fixed interval in milliseconds through an Android Handler. start posts a
 * wrapper delegate after the interval, and the delegate runs the tick handler and then reposts
 * itself, so ticks go on until stop removes the pending post. A tick handler has to be set,
 * through a constructor or start, before start is called.
 */
package com.calsavio.matrutil;

import android.os.Handler;

public class Timer {
    private Handler mHandler;
    private Runnable mDelegate;
    public static final Integer TIMER_MILLISECONDS = 6000;
    private Runnable mTickHandler;
    private int mInterval;
    /**
     * Guards start, so a second call while ticking does not begin a second chain of posts.
     */
    private boolean mTicking;

    public Timer(){
    }

    public Timer(int interval){
        mInterval = interval;
        mHandler = new Handler();
    }

    public Timer(int interval, Runnable tickHandler){
        mInterval = interval;
        setOnTickHandler(tickHandler);
        mHandler = new Handler();
    }

    /**
     * If the timer is already ticking, the new interval and handler are ignored.
     */
    public void start(int interval, Runnable tickHandler) {
        // Don't restart if we're already ticking
        if (mTicking) return;

        mInterval = interval;
        setOnTickHandler(tickHandler);
        mHandler.postDelayed(mDelegate, mInterval);
        mTicking = true;
    }

    public void start(){
        // Don't restart if we're already ticking
        if (mTicking) return;

        mHandler.postDelayed(mDelegate, mInterval);
        mTicking = true;
    }

    public void stop(){
        mHandler.removeCallbacks(mDelegate);
        mTicking = false;
    }

    public void setOnTickHandler(Runnable tickHandler) {
        if (tickHandler == null) return;
        mTickHandler = tickHandler;

        final Timer self = this;
        mDelegate = new Runnable(){
            @Override
            public void run() {
                if (mTickHandler == null) return;
                mTickHandler.run();
                mHandler.postDelayed(self.mDelegate, mInterval);
            }
        };
    }
}
