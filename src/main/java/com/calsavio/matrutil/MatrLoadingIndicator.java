/*
 * Reference-counts requests for one shared spinner dialog. Each show increments a counter, and the
 * first request posts creation of a transparent ProgressDialog over the current activity. Each
 * hide decrements the counter, and the last one posts dismissal. Counter changes in show and hide
 * happen under the class lock and are skipped entirely when no current activity is set. The
 * dismiss and cancel methods force the counter back to zero, and destroyProgressDialog also drops
 * the singleton so the next getInstance starts fresh.
 */
package com.calsavio.matrutil;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

public class MatrLoadingIndicator {
    
    private static int loadingIndicatorCounter;
    private static MatrLoadingIndicator instance;
    private static ProgressDialog progressDialog;

    public static MatrLoadingIndicator getInstance() {
        if (instance == null) {
            instance = new MatrLoadingIndicator();
            loadingIndicatorCounter = 0;
        }

        return instance;
    }

    public void show() {
        synchronized (MatrLoadingIndicator.class) {
            if (MatrCurrentActivity.getActivity() != null) {
                // With nested calls, going from 0 to 1 shows the dialog and going from 1 to 2 does
                // nothing. Hides then go from 2 to 1 and from 1 to 0, and only the last one
                // dismisses the dialog.
                if (++loadingIndicatorCounter == 1) {
                    showLoading();
                }
            }
        }
    }

    public void hide() {
        synchronized (MatrLoadingIndicator.class) {
            if (MatrCurrentActivity.getActivity() != null) {
                if (--loadingIndicatorCounter == 0) {
                    hideLoading();
                }

                // An unmatched hide leaves the counter at -1; clamping it to 0 lets the next show
                // reach 1 and display the dialog again.
                if (loadingIndicatorCounter < 0) {
                    loadingIndicatorCounter = 0;
                }
            }
        }
    }

    /*
     * Resets the counter and hides the indicator.
     */
    public void dismissLoadingActivity() {
        loadingIndicatorCounter = 0;

        if (MatrCurrentActivity.getActivity() != null) {
            hideLoading();
        }
    }

    public void cancelLoadingActivity() {
        loadingIndicatorCounter = 0;

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    public void destroyProgressDialog() {
        cancelLoadingActivity();
        progressDialog = null;
        instance = null;
    }

    private void showLoading() {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // This is checked when the runnable runs on the main thread, so a dialog that is
                // already showing is not duplicated.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    if (MatrCurrentActivity.getActivity() != null) {
                        progressDialog = new ProgressDialog(MatrCurrentActivity.getActivity());
                        progressDialog = progressDialog.show(MatrCurrentActivity.getActivity(), null, null);

                        ProgressBar view = new ProgressBar(MatrCurrentActivity.getActivity());
                        view.setBackground(new ColorDrawable(Color.TRANSPARENT));
                        view.getIndeterminateDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
                        progressDialog.setContentView(view);
                        progressDialog.getWindow().setLayout(180, 180);
                        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                }
            }
        };
        // Posting to the main looper lets show and hide be called from worker threads, such as the
        // polling loop in GPS.getLocation.
        mainHandler.post(myRunnable);
    }

    private void hideLoading() {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        };
        mainHandler.post(myRunnable);
    }
}
