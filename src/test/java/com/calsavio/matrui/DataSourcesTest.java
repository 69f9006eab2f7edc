/*
 * Checks that each screen with a declared data source keeps its own store of that model, and that
 * rules reach the current screen's store through ui.getDataSource. A rule can hand the store on to
 * the next screen with ui.push. Text is typed into a bound field, and the test then compares it
 * with what a rule's alert shows or what a pushed screen's label shows. One test covers plain
 * table screens and one covers the two items of a cross menu.
 */
package com.calsavio.matrui;

import static com.calsavio.matrui.Models.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;

import com.calsavio.matrui.activities.SCUIActivityMenu;
import com.calsavio.matrui.views.SCUITextFieldView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Every screen keeps its own data store per declared data source; rules reach the current one
 * through ui.getDataSource and hand a model to the next screen through ui.push.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSourcesTest {

    /**
     * JUnit makes a new instance for each test method, so each test starts its own UiApp.
     */
    private final UiApp app = new UiApp();

    /**
     * Rule statements that declare p of model type Person and assign it the current screen's store
     * through ui.getDataSource. Each rule begins with them.
     */
    static final String P_FROM_SCREEN = "{'type': 'VAR_DEF', 'name': 'p', 'varType': 'Person'},"
            + " {'type': 'OPERATION', 'operator': 'ASSIGN', 'left': {'type': 'VAR_REF', 'value': 'p'}, 'right': " + ui("getDataSource") + "}";
    /**
     * Reads attribute name of p and gives the message of the hello alerts.
     */
    static final String P_NAME = "{'type': 'OPERATION', 'operator': 'CALL', 'left': {'type': 'VAR_REF', 'value': 'p'}, 'right': {'type': 'ATTRIBUTE', 'value': 'name'}}";

    /**
     * Puts the text into the screen's text field and sends the DONE editor action; the later
     * assertions show the typed value reaching the bound attribute that rules read.
     */
    private void type(String text) {
        SCUITextFieldView field = app.view(SCUITextFieldView.class);
        field.getEditText().setText(text);
        field.getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void rulesReadTheScreensStoreAndPushItToTheNextScreen() throws Exception {
        // Home and Profile each declare a person:Person store whose name starts as "Ann". Home has
        // a bound field and three buttons; Profile has only a label that fills %@ with the bound
        // name.
        app.start(app(model("Person", attribute("name", "String", str("Ann"))),
                rule("hello", P_FROM_SCREEN, ui("showAlert", str("Hello"), P_NAME)) + ","
                        + rule("handOn", P_FROM_SCREEN, ui("push", str("Profile"), "{'type': 'VAR_REF', 'value': 'p'}")), "",
                table("Home", "person:Person", "Home", "{'type': 'TextField', 'bind': 'person.name'}",
                        button("Hello", runRule("hello")), button("Own", navigate("push", "Profile")), button("Hand on", runRule("handOn"))),
                table("Profile", "person:Person", "Profile", "{'type': 'Label', 'bind': 'person.name', 'text': 'Profile of %@'}")), "Hello");

        type("Bob");
        app.text("Hello").performClick();
        AlertDialog hello = app.alert();
        assertEquals("Bob", UiApp.message(hello));
        app.press(hello, DialogInterface.BUTTON_POSITIVE);

        // A plain push without a model gives Profile its own store, so it shows the initial value
        // rather than the one typed on Home.
        app.text("Own").performClick();
        Activity own = app.showing("Profile of Ann");
        own.onBackPressed();
        app.runUntil(own::isDestroyed);

        // The handOn rule pushes Profile with Home's store as its model, so the label shows the
        // typed value.
        app.text("Hand on").performClick();
        app.showing("Profile of Bob");
    }

    @Test
    public void eachCrossMenuItemHasItsOwnStore() throws Exception {
        // Each menu item's layout declares its own person store, and only First has the text
        // field.
        SCUIActivityMenu menu = (SCUIActivityMenu) app.start(app(model("Person", attribute("name", "String", str("Ann"))),
                rule("hello", P_FROM_SCREEN, ui("showAlert", str("Hello"), P_NAME)), "",
                "{'type': 'CrossMenu', 'name': 'Main', 'header': 'App', 'headerLine': '', 'selectedItem': 0, 'items': ["
                        + " {'layoutName': 'First', 'title': 'First', 'icon': 'undefined'}, {'layoutName': 'Second', 'title': 'Second', 'icon': 'undefined'}]}",
                table("First", "person:Person", "First", "{'type': 'TextField', 'bind': 'person.name'}", button("Hello", runRule("hello"))),
                table("Second", "person:Person", "Second", button("Hello", runRule("hello")))), "Hello");
        type("Bob");
        NavigationView navigation = menu.findViewById(R.id.navigationview);
        // After switching to the second item, its store still holds the initial name, as the alert
        // shows.
        menu.onNavigationItemSelected(navigation.getMenu().getItem(1));
        app.showing("Second");

        app.text("Hello").performClick();
        AlertDialog hello = app.alert();
        assertEquals("Ann", UiApp.message(hello));
        app.press(hello, DialogInterface.BUTTON_POSITIVE);

        // Back on the first item, the typed value is still in its field and in the store the rule
        // reads.
        menu.onNavigationItemSelected(navigation.getMenu().getItem(0));
        app.showing("Bob");
        app.text("Hello").performClick();
        assertEquals("Bob", UiApp.message(app.alert()));
        app.press(app.alert(), DialogInterface.BUTTON_POSITIVE);
    }
}
