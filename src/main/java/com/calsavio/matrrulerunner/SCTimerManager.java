package com.calsavio.matrrulerunner;

import android.util.Log;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDouble;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCTimerLiteral;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps one java.util.Timer per timer literal. Each Timer owns its own background thread, so every
 * timer must be cancelled to release it.
 */
public class SCTimerManager {
    private static SCTimerManager instance = null;
    private Map<SCTimerLiteral, Timer> timers = new HashMap<SCTimerLiteral, Timer>();

    private SCTimerManager() {

    }

    public static SCTimerManager getInstance() {
        if (instance == null) {
            instance = new SCTimerManager();
        }
        return instance;
    }

    /**
     * Re-adding a literal cancels its old Timer before a new one replaces it, so at most one
     * schedule runs per literal. Map lookup relies on the literal's equals and hashCode.
     */
    public void addTimer(SCTimerLiteral poTimer) {

        Timer loTimer = timers.get(poTimer);
        //if a timer already exists, cancel it
        if (loTimer != null)
            loTimer.cancel();

        loTimer = new Timer();
        //schedule the task
        scheduleTimer(loTimer, poTimer);

        timers.put(poTimer, loTimer);
    }

    /**
     * Stop a timer with a particular Timer Literal
     * @param poTimer Timer Literal
     */
    public void stopTimer(SCTimerLiteral poTimer) {
        Timer loTimer = timers.get(poTimer);
        //if a timer already exists, cancel it
        if (loTimer != null) {
            loTimer.cancel();

            timers.remove(poTimer);
        }
    }

    /**
     * Fires a timer with a particular Timer Literal
     * @param poTimer Timer Literal
     */
    public void fireTimer(SCTimerLiteral poTimer) {
        // The task runs at once on the calling thread, not on the timer thread. A repeating timer
        // keeps its schedule, while a one-shot timer is cancelled but left in the map.
        Timer loTimer = timers.get(poTimer);
        //if a non-repeating timer already exists, cancel it
        if (loTimer != null && !poTimer.isRepeat())
            loTimer.cancel();

        //create the task
        TimerTask task = this.createTimerTask(poTimer);

        task.run();
    }

    private void scheduleTimer(Timer timer, SCTimerLiteral poTimerLiteral) {

        //create the task
        TimerTask task = createTimerTask(poTimerLiteral);

        //get the Delay from Timer Literal
        long timerDelay;
        if (poTimerLiteral.getDelay() instanceof SCDouble) {
            // Seconds are converted to milliseconds and truncated. For example, 0.0004 s becomes
            // 0, which is raised to 1 ms.
            timerDelay = (long) (((SCDouble) poTimerLiteral.getDelay()).getNumber() * 1000.0);
            //a delay shorter than one millisecond is rounded up to one
            if (timerDelay == 0L)
                timerDelay = 1L;
        } else
            timerDelay = (((SCInteger) poTimerLiteral.getDelay()).getNumber().intValue() * 1000);

        //schedule task
        if (poTimerLiteral.isRepeat()) {
            // A repeating timer uses the delay both as the first wait and as the fixed-rate
            // period.
            timer.scheduleAtFixedRate(task, timerDelay, timerDelay);
        } else {
            timer.schedule(task, timerDelay);
        }
    }

    /**
     * Create TimerTask
     * @param poTimerLiteral TimerLiteral
     * @return TimerTask
     */
    private TimerTask createTimerTask(final SCTimerLiteral poTimerLiteral) {
        return (new TimerTask() {

            @Override
            public synchronized void run() {
                Log.d("Timer", "timer!!!");
                poTimerLiteral.executeFunction();
            }
        });
    }

    /**
     *  Remove all timers
     */
    public void removeAllTimers() {

        for (Map.Entry<SCTimerLiteral, Timer> loEntry : this.timers.entrySet()) {
           Timer loTimer = loEntry.getValue();
            loTimer.cancel();
        }

        // Cancelling stops future runs but not a task already running.
        this.timers.clear();
    }

}
