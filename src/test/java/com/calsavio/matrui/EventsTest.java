/*
 * Builds UI app models as JSON text with Models' helpers and starts them in UiApp. The tests fire
 * taps and long presses on the shown views and check the alerts their actions show. expectAlert
 * checks each alert in turn and dismisses it before the next one is checked.
 */
package com.calsavio.matrui;

import static com.calsavio.matrui.Models.*;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.calsavio.matrui.containers.SCUIVerticalContainerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tap and long-press events of elements and containers, and the actions they run.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own UiApp.
     */
    private final UiApp app = new UiApp();

    /**
     * Checks that the alert on screen has this message, then presses its positive button to close
     * it before the next step.
     */
    private void expectAlert(String message) throws Exception {
        AlertDialog alert = app.alert();
        assertEquals(message, UiApp.message(alert));
        app.press(alert, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void longPressShowsAnAlertAndTapInvokesAFunctionWithTheScreensData() throws Exception {
        String model = app(model("Person", attribute("name", "String", str("Ann"))), "", "",
                table("Home", "person:Person", "Home",
                        "{'type': 'Label', 'text': 'Hold me', 'events': [{'type': 'LongPressEvent', 'actions': [" + alert("Held", "long press") + "]}]}",
                        button("Greet", "{'type': 'InvokeFunctionAction', 'moduleName': 'Tools', 'functionName': 'hello'}")));
        // The replace only takes effect if the model text holds 'modules': [] exactly. It adds
        // module Tools with hello, which shows an alert with the name of the Person it is given.
        model = model.replace("'modules': []", "'modules': [{'name': 'Tools', 'variables': [], 'functions': [{'name': 'hello',"
                + " 'params': [{'name': 'p', 'type': {'type': 'Person'}}], 'returns': {'type': 'Void'}, 'content': ["
                + ui("showAlert", str("Hello"), "{'type': 'OPERATION', 'operator': 'CALL', 'left': {'type': 'VAR_REF', 'value': 'p'}, 'right': {'type': 'ATTRIBUTE', 'value': 'name'}}")
                + "]}]}]");
        app.start(model, "Hold me");

        app.text("Hold me").performLongClick();
        expectAlert("long press");
        // The button's InvokeFunctionAction passes the screen's bound Person to hello, so the
        // alert shows Ann.
        app.text("Greet").performClick();
        expectAlert("Ann");
    }

    @Test
    public void containerTapRunsItsActionsAfterAListWasShown() throws Exception {
        // The replace gives the names attribute's Array value an element type of String.
        app.start(app(model("Store", attribute("names", "Array", "{'type': 'Array', 'of': {'type': 'String'}, 'value': [" + str("Ann") + "]}")
                        .replace("'type': 'Array', 'value'", "'type': 'Array', 'of': {'type': 'String'}, 'value'")), "", "",
                table("Home", "store:Store", "Home", "{'type': 'List', 'bind': 'store.names'}", button("Next", navigate("push", "Card"))),
                "{'type': 'Table', 'name': 'Card', 'containers': [{'type': 'VerticalContainer', 'containers': ["
                        + "{'type': 'ElementContainer', 'events': [], 'element': " + label("Card screen") + "}],"
                        + " 'events': [{'type': 'TapEvent', 'actions': [" + alert("Card", "card tapped") + "]}]}]}"), "Next");
        app.text("Next").performClick();
        app.showing("Card screen");
        // The tap goes to the Card screen's vertical container, whose TapEvent runs the alert
        // action.
        app.view(SCUIVerticalContainerView.class).performClick();
        expectAlert("card tapped");
    }

    @Test
    public void anEventsActionsRunInTheirListsOrder() throws Exception {
        app.start(app("", "", "", table("Home", null, "Home",
                "{'type': 'Label', 'text': 'Tap me', 'events': [{'type': 'TapEvent', 'actions': [" + alert("1", "first") + ","
                        + alert("2", "second") + "," + alert("3", "third") + "," + alert("4", "fourth") + "," + alert("5", "fifth") + "]}]}")), "Tap me");
        app.text("Tap me").performClick();
        // The messages must come in list order. SCUIAction.threadExecutorActions starts the
        // actions in that order, and they run one at a time on a single-thread executor.
        for (String message : new String[]{"first", "second", "third", "fourth", "fifth"}) {
            expectAlert(message);
        }
    }
}
