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
 * Broker service for "pop": runs destroy events, removes the current activity from the stack,
 * finishes it, waits for activityFinished(), then runs resume events.
 */
public class PopNavigateService extends NavigateService implements ISCBrokerService, INavigate {

    /**
     * Monitor paired with activityFinished(), which wakes the thread that is waiting in execute().
     */
    public final Object lock = new Object();

    private boolean finished;

    public PopNavigateService() {
        super();
    }

    @Override
    public void activityLoaded() {
        // Nothing to do
    }

    /**
     * Wakes execute() after the popped activity has finished. A signal that arrives before the
     * wait starts is kept until execute() checks it.
     */
    @Override
    public void activityFinished() {
        synchronized (lock) {
            finished = true;
            lock.notify();
        }
    }

    @Override
    public SCLiteral execute(Object[] args) throws MatrException {

        try {
            // Checks if can execute the pop view method
            if (!MatrNavigationStack.canBackLayout()) {
                throw new MatrException.MatrNavigateException("Error when trying to execute '%s' action outside application navigation stack.", Enums.BrokerService.pop.toString());
            }

            // No arguments are accepted and a current activity is required
            if (args.length != 0 || MatrCurrentActivity.getActivity() == null) {
                throw new MatrException.MatrCallableMethodException("Wrong number of arguments in call of method '%s'.", Enums.BrokerService.pop.toString());
            }


            // In standalone mode outside the navigation stack nothing is popped
            if (Configuration.isStandaLoneMode() && MatrNavigationStack.outStack()) {
                return new SCNull();
            }

            // Check if the current activity is in the stack.
            if (MatrNavigationStack.stackContainActivity(MatrNavigationStack.getCurrentStack(), MatrCurrentActivity.getActivity())) {
                // Executes the destroy events and removes the activity from the stack
                executeCycleLifeEvents(Enums.LifeCycle.onDestroy, "");
                // Removed before finish() so the stack already reflects the pop when
                // activityFinished() fires.
                MatrNavigationStack.removeActivityForStack(MatrNavigationStack.getCurrentStack(), MatrCurrentActivity.getActivity());

            }

            // Hands this instance to the activity so its finish callback notifies this lock.
            if (MatrCurrentActivity.getActivity() instanceof SCUIActivity) {
                SCUIActivity.setiPopNavigate(this);
            } else if (MatrCurrentActivity.getActivity() instanceof SCUIActivityMenu) {
                SCUIActivityMenu.setiPopNavigate(this);
            }

            synchronized (lock) {
                finished = false;
            }

            // Closes the current Activity
            MatrCurrentActivity.getActivity().finish();

            // As long as it receives a finished activity the thread is locked
            synchronized (lock) {
                try {
                    while (!finished) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    // On interrupt the wait ends and resume events run anyway.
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
                SCUIActivity.setiPopNavigate(null);
            }

        } catch (Exception e) {
            throw e;
        }
        return new SCNull();
    }


}
