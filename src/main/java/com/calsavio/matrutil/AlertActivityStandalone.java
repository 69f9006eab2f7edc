/*
 * Shows either a progress dialog or an alert over the util_alert layout, chosen by the
 * "withoutButtons" extra, and turns dialog events into calls on MatrApp's observer. In progress
 * mode, showAlertWithoutButtons registers the dialog with MatrCurrentActivity and starts the
 * action named by typeAction once the dialog is on screen. On dismiss or cancel it clears that
 * registration and finishes. In alert mode, showAlert picks one of three dialogs from typeAlert.
 * Their buttons call matrUpdating or matrAction, and any dismiss or cancel finishes the activity.
 */
package com.calsavio.matrutil;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class AlertActivityStandalone extends AppCompatActivity {

    /**
     * Format for the detail line; for example, detailException "timeout" yields "Details:
     * timeout".
     */
    public static final String DETAILS_EXCEPTION = "Details: %s";

    private String typeAction = "";
    private String typeAlert = "";
    private String detailException = "";
    private boolean withoutButtons = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getBoolean gives false for a missing key, so without that extra the alert form is
            // used; the string extras become null when absent.
            withoutButtons = extras.getBoolean("withoutButtons");
            typeAction = extras.getString("typeAction");
            typeAlert = extras.getString("typeAlert");
            detailException = extras.getString("detailException");
        }

        // se muestra el layout
        setContentView(R.layout.util_alert);

        // se define la orientación de la actividad
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // se muestra el alert
        if (withoutButtons){
            showAlertWithoutButtons();
        }
        else {
            showAlert();
        }
    }

    /**
     * Maps typeAction to a localized string: "Download", "Reload" and "Update" each pick a
     * resource, while a null, empty or other value returns "".
     */
    private String getProgressMessage(){
        String message = "";

        // The null/empty check must come first, because a switch on a null String throws
        // NullPointerException.
        if (!StringUtil.isNullOrEmpty(typeAction)) {
            switch (typeAction) {
                case "Download":
                    message = MatrApp.getContext().getString(R.string.stdl_message_download_app);
                    break;
                case "Reload":
                    message = MatrApp.getContext().getString(R.string.stdl_message_reload_app);
                    break;
                case "Update":
                    message = MatrApp.getContext().getString(R.string.stdl_message_update_model);
                    break;
            }
        }

        return message;
    }

    private void showAlert() {
        AlertDialog alertDialog = null;

        // An empty, null or unrecognized typeAlert creates no dialog, so the activity stays open
        // showing only the layout.
        if (!StringUtil.isNullOrEmpty(typeAlert)) {
            if (typeAlert.equals("NewVersionApp")) {

                alertDialog = new AlertDialog.Builder(this)
                        .setTitle(MatrApp.getContext().getString(R.string.title_update_application))
                        .setMessage(MatrApp.getContext().getString(R.string.message_update_application))
                        .setCancelable(false)
                        .setPositiveButton(MatrApp.getContext().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // se ejecuta la descarga del APK
                                MatrApp.getObserver().matrUpdating();
                            }
                        })
                        .show();
            }
            else if (typeAlert.equals("ErrorLoadingApp")) {
                // Example: detailException "timeout" gives the loading-error text, a newline, then
                // "Details: timeout"; an empty detail leaves the message ending with the newline.
                String details = StringUtil.isNullOrEmpty(detailException) ? "" : String.format(DETAILS_EXCEPTION, detailException);
                String message = MatrApp.getContext().getString(R.string.error_message_loading) + "\n" + details;

                alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStandalone)
                        .setTitle("")
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(MatrApp.getContext().getString(R.string.retry_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Putting the constant first lets a null typeAction fall through
                                // to the else branch and call matrUpdating.
                                if ("Download".equals(typeAction)) {
                                    // se ejecuta la descarga del APK
                                    MatrApp.getObserver().matrAction("Download");
                                }
                                else {
                                    MatrApp.getObserver().matrUpdating();
                                }
                            }
                        })
                        .show();

                // se muestra centrado el botón de la alerta
                LinearLayout layout = (LinearLayout) alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).getParent();
                // Centers the positive button by centering its parent row and hiding that row's
                // child at index 1, the view taken as the spacer on its left. This runs after
                // show(), since getButton returns null before the dialog exists.
                layout.setGravity(Gravity.CENTER_HORIZONTAL);
                View leftSpacer = layout.getChildAt(1);
                leftSpacer.setVisibility(View.GONE);
            }
            else if (typeAlert.equals("ErrorLoadingCredentialsApp")) {
                String details = StringUtil.isNullOrEmpty(detailException) ? "" : String.format(DETAILS_EXCEPTION, detailException);
                String message = MatrApp.getContext().getString(R.string.error_message_loading) + "\n" + details;

                // No button is set and cancelling is disabled, so this dialog gives the user no
                // control to close it.
                alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStandalone)
                        .setTitle("")
                        .setMessage(message)
                        .setCancelable(false)
                        .show();
            }

            // The listeners are attached after show() and still cover later closes; both dismiss
            // (as from a button) and cancel finish the activity.
            if (alertDialog != null) {
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);

                // listeners para dismiss del dialog
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        finish();
                    }
                });

                // listeners para cancel del dialog
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * The progress dialog is stored in MatrCurrentActivity before show(), and both close listeners
     * clear that reference before finishing.
     */
    private void showAlertWithoutButtons(){
        ProgressDialog progress = new ProgressDialog(this, R.style.StyledDialog);
        progress.setCancelable(false);
        progress.setMessage(getProgressMessage());

        // listeners para dismiss del dialog
        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                MatrCurrentActivity.setAlertActivity(null);
                finish();
            }
        });

        // listeners para cancel del dialog
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                MatrCurrentActivity.setAlertActivity(null);
                finish();
            }
        });

        // listeners para show del dialog
        progress.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // The action starts only once the dialog is on screen: "Download", "Reload" and
                // "Update" each pass the same word to matrAction. Any other value starts nothing
                // and leaves the non-cancelable dialog up.
                if (!StringUtil.isNullOrEmpty(typeAction)) {
                    switch (typeAction) {
                        case "Download":
                            // se ejecuta la descarga del APK
                            MatrApp.getObserver().matrAction("Download");
                            break;
                        case "Reload":
                            // se recarga la aplicación
                            MatrApp.getObserver().matrAction("Reload");
                            break;
                        case "Update":
                            MatrApp.getObserver().matrAction("Update");
                            break;
                    }
                }
            }
        });

        MatrCurrentActivity.setAlertActivity(progress);

        progress.show();
    }
}
