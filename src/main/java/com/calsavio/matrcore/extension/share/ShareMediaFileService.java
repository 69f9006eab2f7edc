/*
 * Runs the shareMediaFile rule call. After checking the navigation stack, it wraps the single
 * SCMediaFile argument in an SCShareConfigure and opens an SCUIShareView. It then blocks until
 * finish() is called and returns SCNull. The lock and finished pair passes completion from
 * finish() back to the waiting execute.
 */
package com.calsavio.matrcore.extension.share;

import android.content.Context;
import android.util.Log;

import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCShareConfigure;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.media.SCMediaFile;
import com.calsavio.matrui.share.SCUIShareView;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.IShare;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrNavigationStack;

public class ShareMediaFileService extends BrokerService implements ISCBrokerService, IShare {

    private Context context;

    public final Object lock = new Object();

    private boolean finished;

    public ShareMediaFileService(Context context) {
        this.context = context;
        registerMethods();
    }

    private void registerMethods() {
        // One argument registered as SCMediaFile, with its one flag false.
        Class[] argsTypes = new Class[]{SCMediaFile.class};
        Object[] argumentsParams = new Object[]{Enums.BrokerService.shareMediaFile.toString(), argsTypes, new boolean[]{false}};
        registerMethodToSignatureName(argumentsParams, Enums.BrokerService.shareMediaFile.toString());
    }

    @Override
    public SCLiteral execute(Object[] arguments) throws MatrException {

        if (!MatrNavigationStack.hasActivityInStack()) {
            throw new MatrException.MatrNavigateException("Error when trying to execute '%s' action outside application navigation stack.",
                    Enums.BrokerService.shareMediaFile.toString());
        }

        // execute does no type or null check of its own and casts the argument as registered.
        Object mediaFile = arguments[0];

        SCShareConfigure shareConfigure = new SCShareConfigure();
        shareConfigure.setMediaFile((SCMediaFile) mediaFile);
        // Cleared before share() so that a finish() from a previous call cannot let this one skip
        // its wait.
        synchronized (lock) {
            finished = false;
        }
        new SCUIShareView(shareConfigure, context, this).share();

        synchronized (lock) {
            try {
                // Waits until finish() sets the flag. An interrupt ends the wait early and is
                // logged outside standalone mode; SCNull is returned either way.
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
        // Sets the flag and notifies under lock, waking the thread blocked in execute.
        synchronized (lock) {
            finished = true;
            lock.notify();
        }
    }
}
