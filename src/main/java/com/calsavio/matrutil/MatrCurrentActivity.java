package com.calsavio.matrutil;

import android.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * This class keep track of the current Activity.
 */
@SuppressWarnings("deprecation")
public class MatrCurrentActivity {

    /**
     * The main activity.
     */
    private static AppCompatActivity activity;
    /**
     * The viewer activity.
     */
    private static AppCompatActivity viewerActivity;
    /**
     * The dialog.
     */
    private static AlertDialog alertDialog;
    /**
     * The dialog Fragment.
     */
    private static DialogFragment dialogFragment;
    /**
     * Controls the orientation.
     */
    private static int orientation;
    /**
     * Controls the loaded activities.
     */
    private static ArrayList<String> activitiesLoaded = new ArrayList<>();
    /**
     * Treated as a stack whose top is index 0, since removeViewInfoFromStack removes the first
     * element.
     */
    private static List<Object> stackViewsInfo = new ArrayList<>();
    private static boolean allViewsLoaded = false;
    private static boolean isInitialExperience = false;

    /**
     * Get the current activity.
     *
     * @return the activity
     */
    public static AppCompatActivity getActivity() {
        return MatrCurrentActivity.activity;
    }

    /**
     * Get the current viewer activity.
     *
     * @return the viewer activity
     */
    public static AppCompatActivity getViewerActivity() {
        return MatrCurrentActivity.viewerActivity;
    }

    /**
     * Set the current activity.
     *
     * @param activity the activity
     */
    public static void setActivity(AppCompatActivity activity) {
        MatrCurrentActivity.activity = activity;
        // Reads the orientation from the new activity, so passing null throws
        // NullPointerException.
        MatrCurrentActivity.setOrientation();
    }

    /**
     * Set the viewer activity.
     *
     * @param activity the viewer activity
     */
    public static void setViewerActivity(AppCompatActivity activity) {
        MatrCurrentActivity.viewerActivity = activity;
    }

    /**
     * Get the Current dialog.
     *
     * @return the dialog
     */
    public static AlertDialog getAlertActivity() {
        return alertDialog;
    }

    /**
     * Set the current dialog.
     *
     * @param dialog the dialog
     */
    public static void setAlertActivity(AlertDialog dialog) {
        MatrCurrentActivity.alertDialog = dialog;
    }

    /**
     * Get the current dialog Fragment.
     *
     * @return the dialog Fragment
     */
    public static DialogFragment getDialogFragment() {
        return MatrCurrentActivity.dialogFragment;
    }

    /**
     * Set the current dialog Fragment.
     *
     * @param dialogFragment the dialog Fragment
     */
    public static void setDialogFragment(DialogFragment dialogFragment) {
        MatrCurrentActivity.dialogFragment = dialogFragment;
    }

    /**
     * Get the orientation.
     *
     * @return the orientation
     */
    public static int getOrientation() {
        return MatrCurrentActivity.orientation;
    }

    /**
     * Set the orientation from the current activity.
     */
    public static void setOrientation() {
        MatrCurrentActivity.orientation = getActivity().getResources().getConfiguration().orientation;
    }

    /**
     * Get the loaded activities.
     *
     * @return the loaded activities
     */
    public static ArrayList<String> getActivitiesLoaded() {
        // Returns the live list; changes made by callers affect the shared state.
        return activitiesLoaded;
    }

    /**
     * Set the loaded activities.
     *
     * @param activitiesLoaded the loaded activities
     */
    public static void setActivitiesLoaded(ArrayList<String> activitiesLoaded) {
        MatrCurrentActivity.activitiesLoaded = activitiesLoaded;
    }

    /**
     * Clear the loaded activities and and its current activity.
     */
    public static void clearActivitiesLoaded() {
        // Also clears the current activity, so getActivity() returns null until setActivity runs
        // again.
        MatrCurrentActivity.activitiesLoaded = new ArrayList<>();
        MatrCurrentActivity.activity = null;
    }

    public static boolean isAllViewsLoaded() {
        return allViewsLoaded;
    }

    public static void setAllViewsLoaded(boolean allViewsLoaded) {
        MatrCurrentActivity.allViewsLoaded = allViewsLoaded;
    }

    public static List<Object> getStackViewsInfo() {

        return stackViewsInfo;
    }

    public static void removeViewInfoFromStack() {
        // Throws IndexOutOfBoundsException when the stack is empty.
        stackViewsInfo.remove(0);
    }

    public static void clearStackViewsInfo() {
        stackViewsInfo.clear();
    }

    public static boolean isIsInitialExperience() {
        return isInitialExperience;
    }

    public static void setIsInitialExperience(boolean isInitialExp) {
        isInitialExperience = isInitialExp;
    }

    /**
     * Finish Activity.
     */
    public static void finishActivity() {
        // finish() is called from a background thread, and failures, including a null activity,
        // are only printed.
        new Thread() {
            public void run() {
                try {
                    getActivity().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
