/*
 * Checks the model's "ui" part end to end: a valid form is parsed, opened and used, and broken
 * bindings are rejected while the model loads. form() wraps the shared data section and a "ui"
 * section into one model, with the label's bind path passed in. The first test drives UiApp
 * through the whole flow: start, read the widgets, edit, wait for the data store to change, tap an
 * alert button, then navigate. The validation tests only call load() and expect a MatrBindingError
 * or MatrTemplateError whose message names the problem.
 */
package com.calsavio.matrui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.Switch;

import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrui.activities.SCUIActivity;
import com.calsavio.matrui.activities.SCUIActivityMenu;
import com.calsavio.matrui.views.SCUITextFieldView;
import com.calsavio.matrutil.MatrException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The "ui" part of a model through UIParser as Core calls it, and the screen SCUIMain opens.
 */
@RunWith(RobolectricTestRunner.class)
public class UIParserTest {

    /**
     * A JSON fragment with no outer braces, so form() can splice it in next to "ui". The single
     * quotes become double quotes in UiApp.json. The one Person model gives name the value Ann and
     * active the value true, and the first test's expected texts rely on both.
     */
    static final String DATA = "'data': {'id': 'app', 'version': '1', 'name': 'App', 'services': [], 'modules': [], 'layoutEvents': {},"
            + " 'application': {'variables': [], 'onInit': {'params': [], 'content': []}},"
            + " 'models': [{'id': 'm1', 'name': 'Person', 'transition': false, 'attributes': ["
            + "  {'id': 'a1', 'name': 'name', 'type': 'String', 'value': {'type': 'String', 'value': 'Ann'}},"
            + "  {'id': 'a2', 'name': 'active', 'type': 'Bool', 'value': {'type': 'Bool', 'value': true}}]}],"
            + " 'ruleContexts': []}";

    /**
     * Layout 0 is the CrossMenu that mainLayout opens, and its first item is Form. Form binds its
     * label to the given path and its text field and switch to person.name and person.active. It
     * also has a Save button that shows an alert and a Next button that pushes Details. Passing an
     * unknown path such as person.nickname makes the same model fail validation.
     */
    static String form(String label) {
        return "{" + DATA + ", 'ui': {'mainLayout': 0, 'templates': [], 'layouts': ["
                + " {'type': 'CrossMenu', 'name': 'Main', 'header': 'App', 'headerLine': 'v1', 'selectedItem': 0, 'items': ["
                + "   {'layoutName': 'Form', 'title': 'Form', 'icon': 'undefined'},"
                + "   {'layoutName': 'Other', 'title': 'Other', 'icon': 'undefined'}]},"
                + " {'type': 'Table', 'name': 'Form', 'datasources': [{'type': 'DATASOURCE', 'name': 'person', 'varType': 'Person'}],"
                + "  'navigationBar': {'title': 'Form', 'hideBackButton': true, 'leftButtons': [], 'rightButtons': []},"
                + "  'containers': [{'type': 'VerticalContainer', 'events': [], 'containers': ["
                + "   {'type': 'ElementContainer', 'events': [], 'element': {'type': 'Label', 'bind': '" + label + "', 'text': 'Hi %@'}},"
                + "   {'type': 'ElementContainer', 'events': [], 'element': {'type': 'TextField', 'bind': 'person.name'}},"
                + "   {'type': 'ElementContainer', 'events': [], 'element': {'type': 'Switch', 'bind': 'person.active'}},"
                + "   {'type': 'ElementContainer', 'events': [], 'element': {'type': 'Button', 'text': 'Save', 'events': [{'type': 'TapEvent', 'actions': ["
                + "     {'type': 'ShowAlertAction', 'title': 'Note', 'message': 'Saved'}]}]}},"
                + "   {'type': 'ElementContainer', 'events': [], 'element': {'type': 'Button', 'text': 'Next', 'events': [{'type': 'TapEvent', 'actions': ["
                + "     {'type': 'NavigateAction', 'layout': 'Details', 'navigationType': 'push'}]}]}}]}]},"
                + " {'type': 'Table', 'name': 'Other', 'containers': [{'type': 'ElementContainer', 'events': [], 'element': {'type': 'Label', 'text': 'Other screen'}}]},"
                + " {'type': 'Table', 'name': 'Details', 'navigationBar': {'title': 'Details', 'leftButtons': [], 'rightButtons': []},"
                + "  'containers': [{'type': 'ElementContainer', 'events': [], 'element': {'type': 'Label', 'text': 'Second'}}]}]}}";
    }

    @Test
    public void crossMenuFormShowsBindsAlertsAndNavigates() throws Exception {
        UiApp app = new UiApp();
        // The main layout is a CrossMenu, so the first screen is the menu activity. It shows the
        // Form item, whose label fills 'Hi %@' with name and gives "Hi Ann".
        assertTrue(app.start(form("person.name"), "Hi Ann") instanceof SCUIActivityMenu);
        SCUITextFieldView field = app.view(SCUITextFieldView.class);
        assertEquals("Ann", field.getEditText().getText().toString());
        assertTrue(app.view(Switch.class).isChecked());

        // Setting the text is followed by the Done editor action; the test then waits for the data
        // store, so the new value counts only once the store holds it.
        field.getEditText().setText("Bob");
        field.getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The data store is looked up by the text field's layout id and the datasource name
        // "person", the same key the label reads from.
        app.runUntil(() -> "Bob".equals(SCDataSourceRepository.getInstance()
                .getDataSourceForLayoutAndType(field.getVm().getLayoutId(), "person").getValueForAttribute("name").getValueWithFormat(null)));
        app.showing("Hi Bob");

        // Save runs a ShowAlertAction, so the alert's message is the action's 'Saved'.
        app.text("Save").performClick();
        AlertDialog alert = app.alert();
        assertEquals("Saved", UiApp.message(alert));
        // press() also waits until the dialog has closed, so the next tap reaches the screen and
        // not the dialog.
        app.press(alert, DialogInterface.BUTTON_POSITIVE);

        app.text("Next").performClick();
        // The NavigateAction pushes Details, which is a Table layout and opens as a plain
        // SCUIActivity, not the menu activity.
        app.runUntil(() -> app.host.current() instanceof SCUIActivity);
        app.showing("Second");
    }

    @Test
    public void bindingsMustFitTheLayoutsDataSourceTypes() throws Exception {
        String person = Models.model("Person", Models.attribute("name", "String", Models.str("Ann")));
        // Each row pairs a fragment the error message must contain with a Form layout that breaks
        // one rule. The rules are a bind on a layout with no datasource, a Switch bound to a
        // String, a List with no template, a List whose template doesn't fit the path, and a
        // Select naming a template that doesn't exist.
        String[][] cases = {
                {"static layout", Models.table("Form", null, null, "{'type': 'Label', 'bind': 'person.name'}")},
                {"incompatible data type 'String'", Models.table("Form", "person:Person", null, "{'type': 'Switch', 'bind': 'person.name'}")},
                {"without using template", Models.table("Form", "person:Person", null, "{'type': 'List', 'bind': 'person.name'}")},
                {"binding path 'person.name'", Models.table("Form", "person:Person", null, "{'type': 'List', 'bind': 'person.name', 'templateRef': {'name': 'Row'}}")},
                {"Template name 'Row' not found", Models.table("Form", "person:Person", null, "{'type': 'Select', 'bind': 'person.name', 'templateRef': {'name': 'Row'}}")}};
        for (String[] c : cases) {
            try {
                // Only load() runs, so the error must come from parsing, before any screen opens.
                new UiApp().load(Models.app(person, "", "", c[1]));
                // fail throws an AssertionError, which the catch doesn't take, so a case that
                // parses fails the test with its layout shown.
                fail("parsed " + c[1]);
            } catch (MatrException.MatrBindingError | MatrException.MatrTemplateError e) {
                assertTrue(e.getMessage(), e.getMessage().contains(c[0]));
            }
        }
    }

    @Test
    public void bindingToAnUnknownAttributeFailsValidation() throws Exception {
        try {
            // Person has no nickname attribute, so the label's bind must be rejected even though
            // the rest of the form is valid.
            new UiApp().load(form("person.nickname"));
            fail("parsed");
        } catch (MatrException.MatrBindingError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("person.nickname"));
        }
    }
}
