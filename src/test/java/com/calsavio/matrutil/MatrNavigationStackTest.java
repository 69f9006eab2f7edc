/*
 * Checks MatrNavigationStack, whose stacks are static, by adding activities to them and then
 * checking back, dismiss and finish states. A push adds to the current stack. A present opens a
 * new current stack, and a dismiss finishes that stack's activities. The initial experience
 * finishes the screens already stacked so that a new stack starts alone.
 */
package com.calsavio.matrutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatrNavigationStackTest {

    @Before
    public void setUp() {
        // The stacks are static and outlive each test, so each test begins from a cleared state.
        MatrNavigationStack.clearStack();
    }

    private AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void pushPopPresentAndDismiss() {
        // After clearStack there is no stack at all, so the list is null and not empty.
        assertNull(MatrNavigationStack.getActivityViewsInStack());
        MatrNavigationStack.initStack();
        AppCompatActivity root = activity();
        AppCompatActivity pushed = activity();
        // An empty stack gives no way back.
        assertFalse(MatrNavigationStack.canBackLayout());
        MatrNavigationStack.addActivityForStack(MatrNavigationStack.getCurrentStack(), root);
        // With only the root in the stack, outStack is true, yet canBackLayout is also true.
        assertTrue(MatrNavigationStack.outStack());
        assertTrue(MatrNavigationStack.canBackLayout());

        MatrNavigationStack.addActivityForStack(MatrNavigationStack.getCurrentStack(), pushed);
        assertTrue(MatrNavigationStack.canBackLayout());
        assertFalse(MatrNavigationStack.outStack());

        // presentLayout opens a new current stack, so presented goes into it and not onto pushed's
        // stack.
        MatrNavigationStack.presentLayout();
        AppCompatActivity presented = activity();
        MatrNavigationStack.addActivityForStack(MatrNavigationStack.getCurrentStack(), presented);
        assertTrue(MatrNavigationStack.canDismissLayout());
        assertFalse(MatrNavigationStack.outStack());

        // Dismissing finishes only the presented stack's activity. The current stack is again the
        // one that holds pushed.
        MatrNavigationStack.dismissLayout();
        assertTrue(presented.isFinishing());
        assertFalse(pushed.isFinishing());
        assertTrue(MatrNavigationStack.stackContainActivity(MatrNavigationStack.getCurrentStack(), pushed));

        MatrNavigationStack.removeActivityForStack(MatrNavigationStack.getCurrentStack(), pushed);
        assertTrue(MatrNavigationStack.outStack());
        // Removing pushed leaves root alone and first in the stack.
        assertSame(root, MatrNavigationStack.getActivityViewsInStack().get(0));
    }

    @Test
    public void initialExperienceFinishesEveryOtherScreen() {
        MatrNavigationStack.initStack();
        AppCompatActivity old = activity();
        MatrNavigationStack.addActivityForStack(MatrNavigationStack.getCurrentStack(), old);
        AppCompatActivity experience = activity();

        // The old screen is finished, and initStack then starts the stack that only the experience
        // screen joins, so the stack holds exactly one activity.
        MatrNavigationStack.getInstance().clearStackFromInitialExperience();
        MatrNavigationStack.initStack();
        MatrNavigationStack.addActivityForStack(MatrNavigationStack.getCurrentStack(), experience);

        assertTrue(old.isFinishing());
        assertFalse(experience.isFinishing());
        assertEquals(1, MatrNavigationStack.getCurrentStack().size());
    }
}
