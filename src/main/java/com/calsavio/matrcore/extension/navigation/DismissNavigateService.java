package com.calsavio.matrcore.extension.navigation;

import android.util.Log;

import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrui.activities.SCUIActivity;
import com.calsavio.matrui.activities.SCUIActivityMenu;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.INavigate;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrCurrentActivity;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrNavigationStack;

/**
 * Broker service for "dismiss": runs the destroy events of the current layout, dismisses it,
 * blocks until activityFinished() signals, then runs resume events in the layout shown next.
 */
public class DismissNavigateService extends NavigateService implements ISCBrokerService, INavigate {

    /**
     * Monitor shared between the blocked execute() thread and the activityFinished() callback; it
     * is public so the same instance is used on both sides.
     */
    public final Object lock = new Object();

    /** Set once the dismissed activity has finished; guarded by lock. */
    private volatile boolean finished;

    public DismissNavigateService() {
        super();
    }

    /**
     * Called once the dismissed activity has finished; wakes the thread waiting in execute(). The
     * finished flag is recorded so a signal issued before execute() reaches wait() is kept.
     */
    @Override
    public void activityFinished() {
        synchronized (lock) {
            finished = true;
            lock.notify();
        }
    }

    @Override
    public void activityLoaded() {
        // Nothing to do
    }

    @Override
    public SCLiteral execute(Object[] args) throws MatrException {
        
        try {
            // Checks if can execute the dismiss method
            if (!MatrNavigationStack.getInstance().canDismissLayout()) {
                // The stack check comes before the argument check, so a call outside the stack
                // reports this error even when it has arguments.
                throw new MatrException.MatrNavigateException("Error when trying to execute '%s' action outside application navigation stack.", Enums.BrokerService.dismiss.toString());
            }

            // No arguments are accepted and a current activity is required
            if (args.length != 0 || MatrCurrentActivity.getActivity() == null) {
                throw new MatrException.MatrCallableMethodException("Wrong number of arguments in call of method '%s'.", Enums.BrokerService.dismiss.toString());
            }

            // In standalone mode outside the navigation stack nothing is dismissed
            if (Configuration.isStandaLoneMode() && MatrNavigationStack.outStack()) {
                return new SCNull();
            }

            // Check if the current activity is in the stack.
            if (MatrNavigationStack.stackContainActivity(MatrNavigationStack.getCurrentStack(), MatrCurrentActivity.getActivity())) {
                // Executes the destroy events of the current layout
                executeCycleLifeEvents(Enums.LifeCycle.onDestroy, "");
            }

            // Registers this service as the callback of the current activity type so
            // activityFinished() reaches this lock.
            if (MatrCurrentActivity.getActivity() instanceof SCUIActivity) {
                SCUIActivity.setiDismissNavigate(this);
            } else if (MatrCurrentActivity.getActivity() instanceof SCUIActivityMenu) {
                SCUIActivityMenu.setiDismissNavigate(this);
            }

            // Remove the last layout
            finished = false;
            MatrNavigationStack.dismissLayout();

            // As long as it receives a finished activity the thread is locked
            synchronized (lock) {
                try {
                    while (!finished) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early; execution then continues into the resume
                    // events as if the activity had finished.
                    if (!Configuration.isStandaLoneMode()) {
                        Log.e(getClass().getName(), e.getMessage(), e);
                    }
                }
            }

            // Executes the rules texts of layouts in view reusing
            executeCycleLifeEvents(Enums.LifeCycle.onResume, "");

            // Notify the observer of the UI change
            MatrApp.getObserver().matrUIChange();

            // Identifies if the navigation stacks are empty in order to destroy the initial activity.
            if (!MatrNavigationStack.canBackLayout() && !MatrNavigationStack.canDismissLayout()) {

                // Finalize the activity
                MatrApp.getObserver().matrLastActivityFinished();

                // Set to null the handler reference
                SCUIActivity.setiDismissNavigate(null);

            }

        } catch (Exception e) {
            throw e;
        }

        return new SCNull();
    }
}
