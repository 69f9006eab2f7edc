/*
 * Runs the shareTextAndMediaFile rule call. It checks the navigation stack, then puts the text and
 * media file into one SCShareConfigure so that both are shared together. It opens an SCUIShareView
 * and blocks until finish() is called, then returns SCNull. execute and finish() coordinate
 * through the shared lock and finished flag.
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
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.media.SCMediaFile;
import com.calsavio.matrui.share.SCUIShareView;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.IShare;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrNavigationStack;

public class ShareTextAndMediaFileService extends BrokerService implements ISCBrokerService, IShare {

    private Context context;

    public final Object lock = new Object();

    private boolean finished;

    public ShareTextAndMediaFileService(Context context) {
        this.context = context;
        registerMethods();
    }

    private void registerMethods() {
        // Two arguments by position, text first and media file second, each with its flag false.
        Class[] argsTypes = new Class[]{SCString.class, SCMediaFile.class};
        Object[] argumentsParams = new Object[]{Enums.BrokerService.shareTextAndMediaFile.toString(), argsTypes, new boolean[]{false, false}};
        registerMethodToSignatureName(argumentsParams, Enums.BrokerService.shareTextAndMediaFile.toString());
    }

    @Override
    public SCLiteral execute(Object[] arguments) throws MatrException {

        if (!MatrNavigationStack.hasActivityInStack()) {
            throw new MatrException.MatrNavigateException("Error when trying to execute '%s' action outside application navigation stack.",
                    Enums.BrokerService.shareTextAndMediaFile.toString());
        }

        // Both arguments are cast without checks, in the order registered.
        Object textInput = arguments[0];
        Object mediaFileInput = arguments[1];

        SCShareConfigure shareConfigure = new SCShareConfigure();
        shareConfigure.setText((SCString)textInput);
        shareConfigure.setMediaFile((SCMediaFile)mediaFileInput);
        // Reset first, so that completion from an earlier share cannot release this call before
        // its own view finishes.
        synchronized (lock) {
            finished = false;
        }
        new SCUIShareView(shareConfigure, context, this).share();

        synchronized (lock) {
            try {
                // Waits until finish() sets the flag. An interrupt ends the wait and is logged
                // unless in standalone mode, and SCNull is still returned.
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
        // Runs on whatever thread reports completion; the write under lock is seen by execute when
        // it wakes.
        synchronized (lock) {
            finished = true;
            lock.notify();
        }
    }
}
