/*
 * Shows a dialog of data-clearing and exit actions, using the showingOptions flag and the current
 * alert activity to keep a second dialog from opening while one is up. showActionsShake builds the
 * dialog; a chosen label is mapped back to a fixed action index, and each action posts its work
 * through the main looper, clearing stores on a new single-thread executor, then shows a toast and
 * clears the flag. showTutorial shows a separate dialog fragment and records that the tutorial was
 * shown.
 */
package com.calsavio.matrui.shake;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCCloudPersistence;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCLocalKeychain;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCLocalPersistence;
import com.calsavio.matrui.R;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrCurrentActivity;
import com.calsavio.matrutil.MatrLoadingIndicator;
import com.calsavio.matrutil.SharedPreferencesUtil;

import java.util.concurrent.Executors;

public class SCUIMenuOptionsShake {
    /**
     * Each label is both shown in the dialog and matched by the item handler's switch, so one
     * constant drives both.
     */
    public static final String MENU_TITLE = "Select an Action";
    public static final String CLEAR_LOCAL_PERSISTENCE = "Clear Local Persistence";
    public static final String CLEAR_CLOUD_PERSISTENCE = "Clear Cloud Persistence";
    public static final String CLEAR_LOCAL_KEYCHAIN = "Clear Local Keychain";
    public static final String EXIT_APP_REVIEW = "Exit App Review";
    public static final String TEXT_CANCEL_BUTTON = "Cancel";
    public static final String TEXT_CLOSE_BUTTON = "Close";
    /**
     * Set when the dialog opens and cleared on cancel or after a handled choice; while true,
     * showActionsShake does nothing.
     */
    private boolean showingOptions = false;
    /**
     * Dismissed by closeTutorial when held and showing.
     */
    private AlertDialog mAlertDialogTutorial;

    private String[] options = {CLEAR_LOCAL_KEYCHAIN, CLEAR_LOCAL_PERSISTENCE, CLEAR_CLOUD_PERSISTENCE, EXIT_APP_REVIEW};
    /**
     * Same as options minus the cloud persistence entry.
     */
    private String[] optionsAnonymousViewer = {CLEAR_LOCAL_KEYCHAIN, CLEAR_LOCAL_PERSISTENCE, EXIT_APP_REVIEW};

    public boolean isShowingOptions() {
        return showingOptions;
    }

    public void setShowingOptions(boolean showingOptions) {
        this.showingOptions = showingOptions;
    }

    /**
     * Shows a series of actions that are triggered by shaking the phone.
     *
     * @param context context used to build the dialog
     * @param isAnonymousViewer whether the reduced option list is shown
     */
    public void showActionsShake(final Context context, boolean isAnonymousViewer) {
        // A second call while the menu is up, or while an alert activity is current, returns
        // without building a dialog.
        if (!isShowingOptions() && !isAlertShowing()) {
            setShowingOptions(true);
            closeTutorial();
            AlertDialog.Builder ab = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
            // Cancelling by back press reaches here, so the next call can show the menu again.
            ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    setShowingOptions(false);
                }
            });
            ab.setNegativeButton(TEXT_CANCEL_BUTTON, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // cancel() also fires the OnCancelListener above, which clears the flag too.
                    dialogInterface.cancel();
                    setShowingOptions(false);
                }
            });

            if (isAnonymousViewer)
                options = optionsAnonymousViewer;

            ab.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Mapping by label keeps each action tied to its text rather than its
                    // position: in the anonymous list, which = 2 is EXIT_APP_REVIEW and maps to 3,
                    // not to cloud persistence.
                    int seleccionada = -1;
                    // Reads options at click time, after the anonymous swap, so which indexes the
                    // list the dialog actually shows.
                    switch (options[which]) {
                        case CLEAR_LOCAL_KEYCHAIN:
                            seleccionada = 0;
                            break;
                        case CLEAR_LOCAL_PERSISTENCE:
                            seleccionada = 1;
                            break;
                        case CLEAR_CLOUD_PERSISTENCE:
                            seleccionada = 2;
                            break;
                        case EXIT_APP_REVIEW:
                            seleccionada = 3;
                            break;
                    }
                    switch (seleccionada) {
                        case 0:
                            MatrLoadingIndicator.getInstance().show();
                            // The removal is submitted from a main-looper post and runs on its own
                            // single-thread executor, so the click handler returns before it
                            // starts; the indicator and toast below run right away in the handler.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Executors.newSingleThreadExecutor().submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Failures while clearing are printed and otherwise
                                            // dropped.
                                            try {
                                                SCLocalKeychain keychain = new SCLocalKeychain();
                                                keychain.removeAll();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            });
                            MatrLoadingIndicator.getInstance().hide();
                            // MatrApp's application context is used for the toast instead of the
                            // dialog's context.
                            Toast.makeText(MatrApp.getContext(), "Local Keychain data was deleted", Toast.LENGTH_SHORT).show();
                            // Choosing an item dismisses the dialog without cancelling it, so each
                            // case clears the flag itself.
                            setShowingOptions(false);
                            break;
                        case 1:
                            MatrLoadingIndicator.getInstance().show();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Executors.newSingleThreadExecutor().submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                SCLocalPersistence persistence = new SCLocalPersistence();
                                                persistence.removeAll();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            });
                            Toast.makeText(MatrApp.getContext(), "Local Persistence data was deleted", Toast.LENGTH_SHORT).show();
                            MatrLoadingIndicator.getInstance().hide();
                            setShowingOptions(false);
                            break;
                        case 2:
                            // No loading indicator is shown for the cloud removal.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Executors.newSingleThreadExecutor().submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Any exception here is captured in the Future
                                            // returned by submit, which is not kept.
                                            SCCloudPersistence.removeAllFromApp();
                                        }
                                    });
                                }
                            });
                            Toast.makeText(MatrApp.getContext(), "Cloud Persistence data was deleted", Toast.LENGTH_SHORT).show();
                            setShowingOptions(false);
                            break;
                        case 3:
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Exit runs on the main thread through the app observer; no
                                    // background executor is used.
                                    MatrApp.getObserver().matrCoreExit();
                                }
                            });

                            setShowingOptions(false);
                            break;
                        default:
                            break;
                    }
                }
            });
            ab.show();
        }
    }

    /**
     * True whenever MatrCurrentActivity holds an alert activity, which blocks the shake menu.
     */
    private boolean isAlertShowing() {
        return MatrCurrentActivity.getAlertActivity() != null;
    }

    public void showTutorial(FragmentManager fragmentManager, Context context) {
        SCUIDialogFragmentShake newFragment = new SCUIDialogFragmentShake();
        // The fragment is added with an empty tag.
        newFragment.show(fragmentManager, "");
        // The shown mark is written right after show is requested, before the fragment appears.
        SharedPreferencesUtil.setTutorialShown(context);
    }

    private void closeTutorial() {
        // Does nothing when no tutorial dialog is held or it is already gone.
        if (mAlertDialogTutorial != null && mAlertDialogTutorial.isShowing()) {
            mAlertDialogTutorial.dismiss();
        }
    }
}
