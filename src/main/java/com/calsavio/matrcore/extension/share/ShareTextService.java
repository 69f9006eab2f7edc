/*
 * Runs the shareText rule call. It checks the navigation stack, places the single SCString
 * argument into an SCShareConfigure and opens an SCUIShareView. It then blocks the calling thread
 * until finish() is called and returns SCNull. The lock and finished flag carry completion from
 * finish() to the waiting execute.
 */
package com.calsavio.matrcore.extension.share;

import android.content.Context;
import android.util.Log;

import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCShareConfigure;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrui.share.SCUIShareView;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.IShare;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrNavigationStack;

/**
 * Implements functionality for share.text service call
 * */
public class ShareTextService extends BrokerService implements ISCBrokerService, IShare {

    private Context context;

    public final Object lock = new Object();

    private boolean finished;

    public ShareTextService(Context context) {
        this.context = context;
        registerMethods();
    }

    private void registerMethods() {
        // One argument registered as SCString, with its one flag false.
        Class[] argsTypes = new Class[]{SCString.class};
        Object[] argumentsParams = new Object[]{Enums.BrokerService.shareText.toString(), argsTypes, new boolean[]{false}};
        registerMethodToSignatureName(argumentsParams, Enums.BrokerService.shareText.toString());
    }

    @Override
    public SCLiteral execute(Object[] arguments) throws MatrException {

        if (!MatrNavigationStack.hasActivityInStack()) {
            throw new MatrException.MatrNavigateException("Error when trying to execute '%s' action outside application navigation stack.",
                    Enums.BrokerService.shareText.toString());
        }

        // Cast directly as registered; execute itself does no type or null check.
        Object textInput = arguments[0];

        SCShareConfigure shareConfigure = new SCShareConfigure();
        shareConfigure.setText((SCString) textInput);
        // Cleared before the view opens, so that a stale finish() from an earlier call cannot end
        // this wait.
        synchronized (lock) {
            finished = false;
        }
        new SCUIShareView(shareConfigure, context, this).share();

        synchronized (lock) {
            try {
                // Waiting in a loop puts the thread back to waiting after a wakeup that comes
                // before the flag is set. An interrupt is logged outside standalone mode, and
                // SCNull is returned anyway.
                while (!finished) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                if (!Configuration.isStandaLoneMode()) {
                    Log.e(this.getClass().getName(), e.getMessage(), e);
                }
            }
        }
        return new SCNull();
    }

    @Override
    public void finish() {
        // Sets the flag and wakes one waiter under lock, ending the wait in execute.
        synchronized (lock) {
            finished = true;
            lock.notify();
        }
    }
}
