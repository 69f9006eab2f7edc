/*
 * Builds and shows a modal AlertDialog with one, two or three buttons, and passes each button
 * press to an IAlert callback. The constructor used fixes the button set: two arguments give OK,
 * three give POSITIVE, four give POSITIVE_NEGATIVE and five give POSITIVE_NEGATIVE_CANCEL. Blank
 * labels fall back to string resources read from the activity held by MatrCurrentActivity.
 * showAlertCustom posts the work to the main thread, where showAlert builds the dialog for
 * typeMethod and registers it with MatrCurrentActivity until it is dismissed or cancelled.
 * setiAlert has to be called before any button is pressed, since every click handler calls iAlert.
 */
package com.calsavio.matrui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.calsavio.matrui.R;
import com.calsavio.matrutil.IAlert;
import com.calsavio.matrutil.MatrCurrentActivity;
import com.calsavio.matrutil.StringUtil;

public class SCUICustomAlertActivity {

    /**
     * Button layouts chosen through the constructors; OK and POSITIVE both show one button and
     * differ only in calling okButton or positiveButton.
     */
    public static final int OK = 0;
    public static final int POSITIVE = 1;
    public static final int POSITIVE_NEGATIVE = 2;
    public static final int POSITIVE_NEGATIVE_CANCEL = 3;

    private String title = "";
    private String message = "";
    private String positiveBtn = "";
    private String negativeBtn = "";
    private String cancelBtn = "";
    /**
     * Picks the switch branch in showAlert; each constructor overwrites this default.
     */
    private int typeMethod = POSITIVE;

    /**
     * Takes no label: the single button always reads R.string.alert_button_positive from the
     * current activity, so MatrCurrentActivity must hold an activity when this runs.
     */
    public SCUICustomAlertActivity(String title, String message) {
        this.title = title;
        this.message = message;
        this.positiveBtn = MatrCurrentActivity.getActivity().getString(R.string.alert_button_positive);
        this.typeMethod = OK;
    }

    public SCUICustomAlertActivity(String title, String message, String positiveBtn) {
        this.title = title;
        this.message = message;
        // A null or empty label is replaced by the resource text; any other text is kept as given.
        this.positiveBtn = StringUtil.isNullOrEmpty(positiveBtn) ? MatrCurrentActivity.getActivity().getString(R.string.alert_button_positive) : positiveBtn;
        this.typeMethod = POSITIVE;
    }

    public SCUICustomAlertActivity(String title, String message, String positiveBtn, String negativeBtn) {
        this.title = title;
        this.message = message;
        this.positiveBtn = StringUtil.isNullOrEmpty(positiveBtn) ? MatrCurrentActivity.getActivity().getString(R.string.alert_button_positive) : positiveBtn;
        this.negativeBtn = StringUtil.isNullOrEmpty(negativeBtn) ? MatrCurrentActivity.getActivity().getString(R.string.alert_button_negative) : negativeBtn;
        this.typeMethod = POSITIVE_NEGATIVE;
    }

    public SCUICustomAlertActivity(String title, String message, String positiveBtn, String negativeBtn, String cancelBtn) {
        this.title = title;
        this.message = message;
        this.positiveBtn = StringUtil.isNullOrEmpty(positiveBtn) ? MatrCurrentActivity.getActivity().getString(R.string.alert_button_positive) : positiveBtn;
        this.negativeBtn = StringUtil.isNullOrEmpty(negativeBtn) ? MatrCurrentActivity.getActivity().getString(R.string.alert_button_negative) : negativeBtn;
        // The cancel label ends up on the neutral button in showAlert, and each blank label falls
        // back to its own resource independently.
        this.cancelBtn = StringUtil.isNullOrEmpty(cancelBtn) ? MatrCurrentActivity.getActivity().getString(R.string.alert_button_cancel) : cancelBtn;
        this.typeMethod = POSITIVE_NEGATIVE_CANCEL;
    }

    /**
     * Receiver of button presses; it is read only when a button is clicked, so it may be set after
     * construction but before the user can press anything.
     */
    private IAlert iAlert;

    /**
     * Callable from any thread: the Runnable is queued on the main looper, so the dialog appears
     * later, not before this method returns.
     */
    public void showAlertCustom(Context activity) {
        // The dialog is shown on the main thread
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                showAlert(title, message, activity);
            }
        });
    }

    private void showAlert(String title, String message, Context activity) {
        AlertDialog alert = null;
        // The builder takes its window and theme from the passed Context, which therefore has to
        // be one able to show a dialog, such as an Activity.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        switch (typeMethod) {
            case OK:
                alert = alertDialog.setTitle(title).setMessage(message).setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        iAlert.okButton();
                    }
                }).show();
                // Outside touches and the back key cannot close the dialog, so it leaves the
                // screen only through a button press, which dismisses it, or through a call from
                // code.
                alert.setCanceledOnTouchOutside(false);
                alert.setCancelable(false);
                break;
            case POSITIVE:
                alert = alertDialog.setTitle(title).setMessage(message).setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        iAlert.positiveButton();
                    }
                }).show();
                alert.setCanceledOnTouchOutside(false);
                alert.setCancelable(false);
                break;
            case POSITIVE_NEGATIVE:
                alert = alertDialog.setTitle(title).setMessage(message).setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        iAlert.positiveButton();
                    }
                }).setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        iAlert.negativeButton();
                    }
                }).show();
                alert.setCanceledOnTouchOutside(false);
                alert.setCancelable(false);
                break;

            case POSITIVE_NEGATIVE_CANCEL:
                alert = alertDialog.setTitle(title).setMessage(message).setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        iAlert.positiveButton();
                    }
                }).setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        iAlert.negativeButton();
                    }
                }).setNeutralButton(cancelBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        iAlert.cancelButton();
                    }
                }).show();
                alert.setCanceledOnTouchOutside(false);
                alert.setCancelable(false);
                break;
            default:
                break;
        }

        // Only the four known types build a dialog, so for any other typeMethod value alert stays
        // null and nothing is registered.
        if (alert != null) {
            // A button press dismisses the dialog, so this listener clears the dialog registered
            // with MatrCurrentActivity after each press.
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    MatrCurrentActivity.setAlertActivity(null);
                }
            });
            // Because the dialog is not cancelable, this runs only when code calls cancel() on it;
            // it clears the registration as well.
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    MatrCurrentActivity.setAlertActivity(null);
                }
            });
            // Registered after show(), so MatrCurrentActivity holds this dialog while it is
            // visible, until one of the listeners above clears it.
            MatrCurrentActivity.setAlertActivity(alert);
        }
    }

    public IAlert getiAlert() {
        return iAlert;
    }

    public void setiAlert(IAlert iAlert) {
        this.iAlert = iAlert;
    }
}
