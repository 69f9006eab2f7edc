/*
 * Shows a blocking alert over the util_alert layout, built from the "title" and "message" intent
 * extras, and reports when it closes through state held in static fields. Those fields outlive any
 * one instance, and the static setters let other code install the callback and the running flag.
 * onCreate reads the extras and calls showAlert. In showAlert, the OK button and the Back key take
 * the same steps: dismiss the dialog, finish the activity, call permissionGranted when a callback
 * is set, and clear isRunning.
 */
package com.calsavio.matrutil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a one-button alert; whichever way it closes (OK or Back), the static iPermission callback
 * is invoked when set and isRunning is cleared.
 */
public class AlertActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this activity; when null, closing only finishes the activity.
     */
    private static IPermission iPermission;

    public static IPermission getIPermission() {
        return iPermission;
    }

    public static void setIPermission(IPermission mIPermission) {
        iPermission = mIPermission;
    }

    /**
     * Becomes true only through setIsRunning; both close paths in showAlert reset it to false.
     */
    private static boolean isRunning;

    public static boolean isRunning() {
        return isRunning;
    }

    public static void setIsRunning(boolean isRunning) {
        AlertActivity.isRunning = isRunning;
    }

    private String title = "";
    private String message = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getString yields null for a missing key, so a bundle lacking "title" or
            // "message" replaces the empty-string default with null.
            title = extras.getString("title");
            message = extras.getString("message");
        }

        // se muestra el layout
        setContentView(R.layout.util_alert);

        // se define la orientación de la actividad
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Portrait is requested only below Android O; from O on, the orientation is left
            // unchanged.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // se muestra el alert
        showAlert(title, message);
    }

    private void showAlert(String title, String message) {

        // The dialog is not cancelable, so the default Back handling cannot close it; closing goes
        // through the OK button or the key listener.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        finish();

                        if (iPermission != null) iPermission.permissionGranted();

                        isRunning = false;
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(
                            DialogInterface dialog, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                            dialog.dismiss();

                            finish();

                            if (iPermission != null) iPermission.permissionGranted();

                            isRunning = false;
                        }
                        // Returns true for every key, not only Back, so this listener consumes all
                        // key events.
                        return true;
                    }
                })
                .show();
    }
}
