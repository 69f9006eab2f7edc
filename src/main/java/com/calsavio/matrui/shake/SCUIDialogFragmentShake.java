package com.calsavio.matrui.shake;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calsavio.matrui.R;

/**
 * The shake tutorial: tells the user that shaking the device opens the options menu. It closes
 * with its only button.
 */
public class SCUIDialogFragmentShake extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity throws if the fragment is detached. The close label is shared with
        // SCUIMenuOptionsShake.
        return new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.shake_tutorial_title)
                .setMessage(R.string.shake_tutorial_message)
                .setPositiveButton(SCUIMenuOptionsShake.TEXT_CLOSE_BUTTON, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing through the fragment removes the fragment as well as its
                        // dialog.
                        dismiss();
                    }
                })
                .create();
    }
}
