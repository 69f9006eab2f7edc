package com.calsavio.matrutil;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation of the screens: a stack of activities for each present, the last one being the
 * current stack. A push adds an activity to the current stack and a pop removes it; a present
 * opens a new stack and a dismiss closes it with its activities.
 */
public class MatrNavigationStack {

    private static MatrNavigationStack instance;

    /**
     * The stacks, the current one last. Empty until initStack.
     */
    private static List<List<AppCompatActivity>> stacks = new ArrayList<>();

    public static MatrNavigationStack getInstance() {
        if (instance == null) {
            instance = new MatrNavigationStack();
        }
        return instance;
    }

    /**
     * Starts the navigation over with one empty stack. The activities are not finished.
     */
    public static void initStack() {
        // A new list replaces the old one rather than emptying it, so lists handed out earlier by
        // getCurrentStack are no longer part of the navigation.
        stacks = new ArrayList<>();
        stacks.add(new ArrayList<AppCompatActivity>());
    }

    /**
     * Forgets every stack, when the app is cleaned.
     */
    public static void clearStack() {
        stacks = new ArrayList<>();
    }

    public static boolean hasActivityInStack() {
        for (List<AppCompatActivity> stack : stacks) {
            if (!stack.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the current stack has a screen to go back from, the root one too: going back from
     * the last screen of the app leaves it.
     */
    public static boolean canBackLayout() {
        // True on the root screen as well, so back there leaves the app.
        List<AppCompatActivity> stack = getCurrentStack();
        return stack != null && !stack.isEmpty();
    }

    /**
     * True when a presented stack is open.
     */
    public static boolean canDismissLayout() {
        return stacks.size() > 1;
    }

    /**
     * True when going back would leave the navigation: at most one screen is left in the stacks.
     */
    public static boolean outStack() {
        int activities = 0;
        for (List<AppCompatActivity> stack : stacks) {
            activities += stack.size();
        }
        // Counts across every stack, so 0 or 1 screens left means out.
        return activities <= 1;
    }

    /**
     * @return the current stack, or null before initStack.
     */
    public static List<AppCompatActivity> getCurrentStack() {
        return stacks.isEmpty() ? null : stacks.get(stacks.size() - 1);
    }

    public static void addActivityForStack(List<AppCompatActivity> stack, AppCompatActivity activity) {
        // A duplicate add is ignored, so an activity appears at most once per stack.
        if (stack != null && !stack.contains(activity)) {
            stack.add(activity);
        }
    }

    public static void removeActivityForStack(List<AppCompatActivity> stack, AppCompatActivity activity) {
        if (stack != null) {
            stack.remove(activity);
        }
    }

    public static boolean stackContainActivity(List<AppCompatActivity> stack, AppCompatActivity activity) {
        return stack != null && stack.contains(activity);
    }

    /**
     * Opens a new stack; the presented activity is added to it when it starts.
     */
    public static void presentLayout() {
        stacks.add(new ArrayList<AppCompatActivity>());
    }

    /**
     * Closes the current stack and finishes its activities, the top one first.
     */
    public static void dismissLayout() {
        // Needs at least one stack. canDismissLayout checks that more than one is open. Once this
        // stack is removed, the previous one is current again.
        List<AppCompatActivity> stack = stacks.remove(stacks.size() - 1);
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).finish();
        }
    }

    /**
     * Finishes every activity of the stacks and forgets them, so that an initial experience
     * becomes the only screen.
     */
    public void clearStackFromInitialExperience() {
        // The activities are finished from the saved lists after the field is replaced, so the
        // loop never runs over the list the navigation now uses.
        List<List<AppCompatActivity>> oldStacks = stacks;
        clearStack();
        for (List<AppCompatActivity> stack : oldStacks) {
            for (AppCompatActivity activity : stack) {
                activity.finish();
            }
        }
    }

    /**
     * Ends the navigation once its last activity is gone, as closing the last screen does.
     */
    public void finish() {
        // Only when every stack is empty.
        if (!hasActivityInStack()) {
            MatrApp.getObserver().matrLastActivityFinished();
        }
    }

    /**
     * @return the current stack, or null when no activity of the app is alive.
     */
    public static List<AppCompatActivity> getActivityViewsInStack() {
        return hasActivityInStack() ? getCurrentStack() : null;
    }
}
