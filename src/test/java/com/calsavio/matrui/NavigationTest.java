/*
 * Drives navigation between table and cross-menu screens through rules calling the ui service,
 * NavigateAction taps and the back key. After each step it checks the screen shown, the layouts'
 * onCreate and onDestroy alerts and MatrNavigationStack. Each event alert is confirmed before the
 * next step. After a screen is destroyed, app.settle waits before the test checks which activity
 * is current.
 */
package com.calsavio.matrui;

import static com.calsavio.matrui.Models.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.calsavio.matrui.activities.SCUIActivity;
import com.calsavio.matrutil.MatrNavigationStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Navigation between screens: the "ui" push, pop, present, dismiss and setInitialExperience
 * services called from rules, NavigateAction taps and the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private final UiApp app = new UiApp();

    @Test
    public void rulesPushAndPopRunTheLayoutsCreateAndDestroyEvents() throws Exception {
        // The layoutEvents map gives Details an onCreate and an onDestroy alert. Details declares
        // a store of model type Details, which ties these events to the layout.
        Activity home = app.start(app(model("Details", attribute("note", "String", str("hi"))),
                rule("toDetails", ui("push", str("Details"))) + "," + rule("back", ui("pop")) + "," + rule("wrong", ui("setInitialExperience", str("Nowhere"))),
                "'Details': {'onCreate': {'params': [], 'content': [" + ui("showAlert", str("Event"), str("created")) + "]},"
                        + " 'onDestroy': {'params': [], 'content': [" + ui("showAlert", str("Event"), str("destroyed")) + "]}}",
                table("Home", null, "Home", button("Open", runRule("toDetails")), button("Wrong", runRule("wrong"))),
                table("Details", "details:Details", "Details", label("Details screen"), button("Back", runRule("back")))), "Open");

        // A failed setInitialExperience leaves later pushes their events.
        app.text("Wrong").performClick();
        // Confirms the error alert of the failed rule.
        app.press(app.alert(), DialogInterface.BUTTON_POSITIVE);

        app.text("Open").performClick();
        Activity details = app.showing("Details screen");
        assertTrue(details instanceof SCUIActivity);
        // After the push, both Home and Details are on the stack.
        assertEquals(2, MatrNavigationStack.getCurrentStack().size());
        AlertDialog created = app.alert();
        assertEquals("created", UiApp.message(created));
        app.press(created, DialogInterface.BUTTON_POSITIVE);

        app.text("Back").performClick();
        AlertDialog destroyed = app.alert();
        assertEquals("destroyed", UiApp.message(destroyed));
        // The destroy event's alert shows while Details is not yet finishing; the screen goes only
        // after the alert is confirmed.
        assertFalse(details.isFinishing());
        app.press(destroyed, DialogInterface.BUTTON_POSITIVE);
        app.runUntil(details::isDestroyed);
        // Lets the return to Home finish before checking the current activity and the stack, which
        // holds only Home again.
        app.settle(500);
        assertSame(home, app.host.current());
        assertEquals(1, MatrNavigationStack.getCurrentStack().size());
    }

    @Test
    public void actionsPushPopAndTheBackKey() throws Exception {
        // No models, rules or events are declared, so navigation here comes only from
        // NavigateAction buttons; pop takes no layout.
        Activity home = app.start(app("", "", "",
                table("Home", null, "Home", button("Open", navigate("push", "Details"))),
                table("Details", null, "Details", label("Details screen"), button("Back", navigate("pop", null)))), "Open");

        app.text("Open").performClick();
        Activity details = app.showing("Details screen");
        app.text("Back").performClick();
        app.runUntil(details::isDestroyed);

        app.text("Open").performClick();
        Activity again = app.showing("Details screen");
        // The back key pops Details just as the Back button did.
        again.onBackPressed();
        app.runUntil(again::isDestroyed);
        app.settle(500);
        assertSame(home, app.host.current());

        // Back from Home, the only screen, finishes it and leaves the stack empty.
        home.onBackPressed();
        app.runUntil(home::isDestroyed);
        assertFalse("the back key from the root screen leaves the app", MatrNavigationStack.hasActivityInStack());
    }

    @Test
    public void actionsPresentAndDismiss() throws Exception {
        Activity home = app.start(app("", "", "",
                table("Home", null, "Home", button("Show", navigate("present", "Modal"))),
                table("Modal", null, "Modal", label("Modal screen"), button("Close", navigate("dismiss", null)))), "Show");

        app.text("Show").performClick();
        Activity modal = app.showing("Modal screen");
        // A presented screen can be dismissed but is not added to the stack, which still holds
        // only Home.
        assertTrue(MatrNavigationStack.canDismissLayout());
        assertEquals(1, MatrNavigationStack.getCurrentStack().size());

        app.text("Close").performClick();
        app.runUntil(modal::isDestroyed);
        app.settle(500);
        assertSame(home, app.host.current());
        // After the dismissal nothing is left to dismiss.
        assertFalse(MatrNavigationStack.canDismissLayout());
    }

    @Test
    public void initialExperienceReplacesTheScreensAndRunsItsCreateEvent() throws Exception {
        // Events belong to the layout whose data store has the layout's name as its type.
        Activity home = app.start(app(model("Welcome", attribute("note", "String", str("hi"))), rule("begin", ui("setInitialExperience", str("Welcome"))),
                "'Welcome': {'onCreate': {'params': [], 'content': [" + ui("showAlert", str("Hello"), str("Welcome created")) + "]}}",
                table("Home", null, "Home", button("Begin", runRule("begin"))),
                table("Welcome", "welcome:Welcome", "Welcome", label("Welcome screen"))), "Begin");

        // setInitialExperience opens Welcome and runs its onCreate alert. Home is destroyed only
        // after the alert is confirmed, leaving Welcome alone on the stack.
        app.text("Begin").performClick();
        Activity welcome = app.showing("Welcome screen");
        AlertDialog alert = app.alert();
        assertEquals("Welcome created", UiApp.message(alert));
        app.press(alert, DialogInterface.BUTTON_POSITIVE);
        app.runUntil(home::isDestroyed);
        assertEquals(1, MatrNavigationStack.getCurrentStack().size());
        assertSame(welcome, MatrNavigationStack.getCurrentStack().get(0));
    }

    @Test
    public void aPushedCrossMenuRunsTheCreateEventsOfItsLayoutsAndLaterErrorsNameNoEndedRule() throws Exception {
        // The open rule pushes the cross menu Menu with a new Note built with no attributes. First
        // declares a note:Note store and Second none, and only Second has an onCreate event.
        app.start(app(model("Note", attribute("text", "String", str("hi"))),
                rule("open", ui("push", str("Menu"), "{'type': 'CONSTRUCTOR', 'model': 'Note', 'attributes': {}}")),
                "'Second': {'onCreate': {'params': [], 'content': [" + ui("showAlert", str("Event"), str("second created")) + "]}}",
                table("Home", null, "Home", button("Open", runRule("open"))),
                "{'type': 'CrossMenu', 'name': 'Menu', 'header': 'App', 'headerLine': 'v1', 'selectedItem': 0, 'items': ["
                        + "{'layoutName': 'First', 'title': 'First', 'icon': 'undefined'}, {'layoutName': 'Second', 'title': 'Second', 'icon': 'undefined'}]}",
                table("First", "note:Note", null, label("First screen"), button("Go", navigate("push", "Nowhere"))),
                table("Second", null, null, label("Second screen"))), "Open");

        // The first layout has no events; the second's onCreate still runs.
        app.text("Open").performClick();
        AlertDialog created = app.alert();
        assertEquals("second created", UiApp.message(created));
        app.press(created, DialogInterface.BUTTON_POSITIVE);

        // The rule "open" ended well, so the failing action's alert does not name it.
        app.showing("First screen");
        // Pushing a layout that does not exist gives an alert with exactly this text.
        app.text("Go").performClick();
        assertEquals("Layout 'Nowhere' not found.", UiApp.message(app.alert()));
    }
}
