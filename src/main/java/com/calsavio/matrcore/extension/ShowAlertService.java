/*
 * Shows a custom alert dialog to a rule and blocks the calling thread until the user presses a
 * button, then returns the choice as a literal. execute validates the call (an activity in the
 * navigation stack, two to five arguments, none null, all SCString). It then passes the title,
 * content and up to three button labels to one of the show methods and waits on lock. Each show
 * method builds an SCUICustomAlertActivity with this service as its IAlert, so the dialog's
 * buttons call positiveButton, negativeButton, cancelButton or okButton. Each callback stores
 * resultDecision and notifies lock, which lets execute return that value.
 */
package com.calsavio.matrcore.extension;

import android.util.Log;

import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrui.activities.SCUICustomAlertActivity;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.IAlert;
import com.calsavio.matrutil.MatrCurrentActivity;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrNavigationStack;
import com.calsavio.matrutil.MatrUtils;

public class ShowAlertService implements ISCBrokerService, IAlert {

    /**
     * Codes handed back to the rule as SCInteger for the three labelled buttons: positive 1,
     * negative -1, cancel 0. okButton returns SCNull instead of a code.
     */
    static final int POSITIVE_BUTTON = 1;
    static final int NEGATIVE_BUTTON = -1;
    static final int CANCEL_BUTTON = 0;

    /**
     * Written by a button callback just before it notifies lock, and read by execute after its
     * wait ends. It is not reset between calls.
     */
    private SCLiteral resultDecision;
    /**
     * Monitor shared by execute, which waits on it, and the four button callbacks, which notify
     * it. notify wakes a single waiting thread.
     */
    public final Object lock = new Object();

    @Override
    public SCLiteral execute(Object[] params) throws MatrException {
        // Checked before the arguments, so an alert is never requested without an activity in the
        // navigation stack. Argument errors are reported only after this passes.
        if (!MatrNavigationStack.hasActivityInStack()) {
            throw new MatrException.MatrNavigateException("Error when trying to execute '%s' action outside application navigation stack.",
                    Enums.BrokerService.showAlert.toString());
        }
        // Title and content are required, followed by up to three button labels. For example, four
        // arguments select the positive-and-negative dialog.
        if (params.length < 2 || params.length > 5) {
            throw new MatrException.MatrCallableMethodException("Wrong number of arguments in call of method '%s'.",
                    Enums.BrokerService.showAlert.toString());
        }
        // Null literals are rejected before the type check, so an SCNull argument gets the null
        // error rather than a wrong-type error.
        checkNullParams(params);
        checkStringTypeParams(params);

        SCString title = (SCString) params[0];
        SCString content = (SCString) params[1];

        // Each branch blocks until one of the alert button callbacks notifies the lock
        if (params.length == 2) {
            // The dialog is requested before the wait begins. The alert holds this service as its
            // IAlert, so its buttons reach the callbacks below.
            showAlertPositiveBtn(title.getString(), content.getString());
            synchronized (lock) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // When interrupted, the wait ends without a new decision, and execute returns
                    // whatever resultDecision already held (null if no alert has completed yet).
                    // Logging is skipped in standalone mode.
                    if(!Configuration.isStandaLoneMode()) {
                        Log.e(getClass().getName(), e.getMessage(), e);
                    }
                }
            }
        } else if (params.length == 3) {
            SCString positive = (SCString) params[2];
            showAlertPositiveBtn(title.getString(), content.getString(), positive.getString());
            synchronized (lock) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    if(!Configuration.isStandaLoneMode()) {
                        Log.e(getClass().getName(), e.getMessage(), e);
                    }
                }
            }
        } else if (params.length == 4) {
            SCString positive = (SCString) params[2];
            SCString negative = (SCString) params[3];
            showAlertPositiveAndNegativeBtn(title.getString(), content.getString(), positive.getString(), negative.getString());
            synchronized (lock) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    if(!Configuration.isStandaLoneMode()) {
                        Log.e(getClass().getName(), e.getMessage(), e);
                    }
                }
            }
        } else if (params.length == 5) {
            SCString positive = (SCString) params[2];
            SCString negative = (SCString) params[3];
            SCString cancel = (SCString) params[4];
            showAlertPositiveNegativeAndCancelBtn(title.getString(), content.getString(), positive.getString(), negative.getString(), cancel.getString());
            synchronized (lock) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    if(!Configuration.isStandaLoneMode()) {
                        Log.e(getClass().getName(), e.getMessage(), e);
                    }
                }
            }
        }
        // Holds the value set by whichever callback notified the lock.
        return resultDecision;
    }

    private void checkNullParams(Object[] params) throws MatrException.MatrNullException {
        Object param;
        for (int i = 0; i < params.length; i++) {
            param = params[i];
            // The reported position is 1-based, so params[0] is named as the first argument.
            if (param instanceof SCNull) {
                throw new MatrException.MatrNullException("Unsupported null value in '%s' argument of method '%s'.",
                        MatrUtils.ordinal(i + 1), Enums.BrokerService.showAlert.toString());
            }
        }
    }

    private void checkStringTypeParams(Object[] params) throws MatrException.MatrWrongTypeOfArgumentsException {
        SCLiteral param;
        for (int i = 0; i < params.length; i++) {
            // The cast assumes every element is an SCLiteral. Any other object raises
            // ClassCastException before the SCString check is reached.
            param = (SCLiteral) params[i];
            if (!(param instanceof SCString)) {
                throw new MatrException.MatrWrongTypeOfArgumentsException("Wrong '%s' argument type. Found '%s', required: '%s' in call of method '%s'.",
                        MatrUtils.ordinal(i + 1), param.getType(), Enums.LiteralType.String.toString(), Enums.BrokerService.showAlert.toString());
            }
        }
    }

    /**
     * The four show methods differ only in which SCUICustomAlertActivity constructor receives the
     * labels. Each shows the dialog on the activity returned by MatrCurrentActivity.getActivity().
     */
    public void showAlertPositiveBtn(final String title, final String content) {
        SCUICustomAlertActivity alertCustom = new SCUICustomAlertActivity(title, content);
        alertCustom.setiAlert(this);
        alertCustom.showAlertCustom(MatrCurrentActivity.getActivity());
    }

    public void showAlertPositiveBtn(final String title, final String content, final String positiveBtn) {
        SCUICustomAlertActivity alertCustom = new SCUICustomAlertActivity(title, content, positiveBtn);
        alertCustom.setiAlert(this);
        alertCustom.showAlertCustom(MatrCurrentActivity.getActivity());
    }

    public void showAlertPositiveAndNegativeBtn(final String title, final String content, final String positiveBtn, final String negativeBtn) {
        SCUICustomAlertActivity alertCustom = new SCUICustomAlertActivity(title, content, positiveBtn, negativeBtn);
        alertCustom.setiAlert(this);
        alertCustom.showAlertCustom(MatrCurrentActivity.getActivity());
    }

    public void showAlertPositiveNegativeAndCancelBtn(final String title, final String content, final String positiveBtn, final String negativeBtn, final String cancelBtn) {
        SCUICustomAlertActivity alertCustom = new SCUICustomAlertActivity(title, content, positiveBtn, negativeBtn, cancelBtn);
        alertCustom.setiAlert(this);
        alertCustom.showAlertCustom(MatrCurrentActivity.getActivity());
    }

    @Override
    public void positiveButton() {
        // The result is stored before notify so that the woken execute reads the new decision.
        resultDecision = new SCInteger(POSITIVE_BUTTON);
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public void negativeButton() {
        resultDecision = new SCInteger(NEGATIVE_BUTTON);
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public void cancelButton() {
        resultDecision = new SCInteger(CANCEL_BUTTON);
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public void okButton() {
        // OK yields a null literal rather than a numeric code.
        resultDecision = new SCNull();
        synchronized (lock) {
            lock.notify();
        }
    }

}
