/*
 * Binds each widget to a Person attribute in the data store of the Form screen, then checks that
 * the widget shows the stored value and writes user changes back. form() adds a final "end" label,
 * so start() waiting for "end" means the whole form has been built. The helpers read back from the
 * data store found through an element's layout id, and the tests wait with runUntil until the
 * stored value changes.
 */
package com.calsavio.matrui;

import static com.calsavio.matrui.Models.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.calsavio.matrdatasource.ISCDataSourceObject;
import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCList;
import com.calsavio.matrui.views.SCUIDateTextFieldView;
import com.calsavio.matrui.views.SCUIElementVM;
import com.calsavio.matrui.views.SCUILabelView;
import com.calsavio.matrui.views.SCUISpinnerView;
import com.calsavio.matrui.views.SCUIStepperView;
import com.calsavio.matrui.views.SCUIToogleCheckboxView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Calendar;

/**
 * Widgets bound to a model attribute of the layout's data store: they show its value and write
 * the user's changes back.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own UiApp.
     */
    private final UiApp app = new UiApp();

    /**
     * Builds an Array-of-String literal whose items are str() literals joined by commas. For
     * example, array("S", "M") gives "[" + str("S") + "," + str("M") + "]" inside the value.
     */
    static String array(String... values) {
        StringBuilder items = new StringBuilder();
        for (String value : values) {
            // A comma goes in only once items holds something, so the first value has none before
            // it.
            items.append(items.length() > 0 ? "," : "").append(str(value));
        }
        return "{'type': 'Array', 'of': {'type': 'String'}, 'value': [" + items + "]}";
    }

    static String person(String... attributes) {
        return model("Person", attributes);
    }

    static String form(String person, String... elements) {
        // Copies the elements into an array one longer and puts the "end" label in the last slot,
        // after every widget under test.
        String[] all = Arrays.copyOf(elements, elements.length + 1);
        all[elements.length] = label("end");
        return app(person, "", "", table("Form", "person:Person", "Form", all));
    }

    /**
     * The value of the attribute in the data store of the element's screen.
     */
    static ISCDataSourceObject value(SCUIElementVM vm, String attribute) {
        // Any element's VM works here, because the data store is keyed by the screen's layout id
        // and the datasource name "person", not by the element.
        return SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(vm.getLayoutId(), "person").getValueForAttribute(attribute);
    }

    static String text(SCUIElementVM vm, String attribute) {
        ISCDataSourceObject value = value(vm, attribute);
        // Gives null when the attribute has no value, so a runUntil condition compares with equals
        // and doesn't throw.
        return value == null ? null : value.getValueWithFormat(null);
    }

    /**
     * The selected indexes of a list attribute, as the list's selected() gives them to rules.
     */
    static String selection(SCUIElementVM vm, String attribute) {
        List<Integer> indexes = new ArrayList<>();
        // selected() yields an SCList of SCInteger indexes. They are unwrapped to Integer so that
        // toString gives plain text such as "[2]".
        for (Object index : ((SCList) value(vm, attribute)).selected().getList()) {
            indexes.add(((SCInteger) index).getNumber());
        }
        return indexes.toString();
    }

    @Test
    public void togglesShowAndWriteBackTheirAttribute() throws Exception {
        // member starts true and active starts false, so the checkbox starts checked and the
        // switch unchecked.
        app.start(form(person(attribute("member", "Bool", literal("Bool", true)), attribute("active", "Bool", literal("Bool", false))),
                "{'type': 'Checkbox', 'bind': 'person.member'}", "{'type': 'Switch', 'bind': 'person.active'}"), "end");
        SCUIToogleCheckboxView checkboxView = app.view(SCUIToogleCheckboxView.class);
        CheckBox checkbox = app.view(CheckBox.class);
        Switch toggle = app.view(Switch.class);
        assertTrue(checkbox.isChecked());
        assertFalse(toggle.isChecked());

        checkbox.performClick();
        toggle.performClick();
        // One click flips each widget. The checkbox's VM reads both attributes, since both widgets
        // sit on the same screen and store.
        app.runUntil(() -> "false".equals(text(checkboxView.getVm(), "member")) && "true".equals(text(checkboxView.getVm(), "active")));
        assertFalse(checkbox.isChecked());
        assertTrue(toggle.isChecked());
    }

    @Test
    public void stepperCountsWithinItsBoundsIntoTheAttribute() throws Exception {
        // The count starts at 0 and steps by 1 within the bounds 0 to 2.
        app.start(form(person(attribute("count", "Integer", literal("Integer", 0))),
                "{'type': 'Stepper', 'bind': 'person.count', 'step': 1, 'minValue': 0, 'maxValue': 2}"), "end");
        SCUIStepperView stepper = app.view(SCUIStepperView.class);
        stepper.getIncremButton().performClick();
        stepper.getIncremButton().performClick();
        // The third click would reach 3, past maxValue, so the count stays at 2.
        stepper.getIncremButton().performClick();
        // The only label on the screen is "end". Its VM serves because it shares the stepper's
        // layout id.
        SCUIElementVM vm = app.view(SCUILabelView.class).getVm();
        app.runUntil(() -> "2".equals(text(vm, "count")));
        stepper.getDecremButton().performClick();
        // One decrement from 2 gives 1.
        app.runUntil(() -> "1".equals(text(vm, "count")));
    }

    @Test
    public void selectAndListWriteTheSelectionAndRunTheirActions() throws Exception {
        app.start(form(person(
                "{'id': 'colors', 'name': 'colors', 'type': 'Array', 'of': {'type': 'String'}, 'value': " + array("Red", "Green", "Blue") + "}",
                "{'id': 'sizes', 'name': 'sizes', 'type': 'Array', 'of': {'type': 'String'}, 'value': " + array("S", "M", "L") + "}"),
                "{'type': 'Select', 'bind': 'person.colors', 'onSelectActions': [" + alert("Select", "picked") + "]}",
                "{'type': 'List', 'bind': 'person.sizes', 'onSelectActions': [" + alert("List", "chosen") + "]}"), "end");
        // The spinner shows only its current item, Red, while the list shows every row, S, M and
        // L.
        assertTrue(app.texts().containsAll(Arrays.asList("Red", "S", "M", "L")));

        SCUISpinnerView select = app.view(SCUISpinnerView.class);
        // The two-argument form: Robolectric's spinner calls the listener at once on the other one,
        // and then again when it lays out.
        app.view(Spinner.class).setSelection(2, false);
        // Selecting runs the Select's onSelectActions, which show the 'picked' alert.
        AlertDialog picked = app.alert();
        assertEquals("picked", UiApp.message(picked));
        app.press(picked, DialogInterface.BUTTON_POSITIVE);
        // Index 2 is Blue, the third color.
        assertEquals("[2]", selection(select.getVm(), "colors"));

        RecyclerView list = app.view(RecyclerView.class);
        // Position 1 is the row for M. Tapping it runs the List's own action, which shows the
        // 'chosen' alert.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AlertDialog chosen = app.alert();
        assertEquals("chosen", UiApp.message(chosen));
        app.press(chosen, DialogInterface.BUTTON_POSITIVE);
        // Both attributes share one store, so the select's VM also reads sizes.
        assertEquals("[1]", selection(select.getVm(), "sizes"));
    }

    @Test
    public void dateFieldPicksADateWithinItsBounds() throws Exception {
        // str() gives a String literal, and the replace retypes it as Date for the Date attribute.
        app.start(form(person(attribute("birth", "Date", str("2024-03-10T12:00:00Z").replace("String", "Date"))),
                "{'type': 'TextField', 'bind': 'person.birth', 'selectionMode': 'DATE', 'dateFormat': 'yyyy-MM-dd',"
                        + " 'minimumDate': '2024-01-01T00:00:00Z', 'maximumDate': '2024-06-30T00:00:00Z'}"), "end");
        SCUIDateTextFieldView field = app.view(SCUIDateTextFieldView.class);
        // The stored instant is shown with the field's dateFormat, yyyy-MM-dd.
        assertTrue(app.texts().toString(), app.texts().contains("2024-03-10"));

        // Tapping the inner edit text opens a DatePickerDialog and not the keyboard.
        field.findViewById(R.id.scui_view_textfield_edittext).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // The picker's minimum is checked only by year and month, which stay January 2024 when the
        // calendar's default time zone is applied.
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(picker.getDatePicker().getMinDate());
        assertEquals(2024, min.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, min.get(Calendar.MONTH));

        // The shadow gives direct access to the date-set listener, so dates are chosen without
        // driving the picker's wheels.
        DatePickerDialog.OnDateSetListener listener = ((ShadowDatePickerDialog) org.robolectric.shadow.api.Shadow.extract(picker)).getOnDateSetListenerCallback();
        // August 1 is past the maximum of June 30. A rejected date changes nothing, so the test
        // waits a fixed time and then checks the old text.
        listener.onDateSet(picker.getDatePicker(), 2024, Calendar.AUGUST, 1);
        app.settle(300);
        assertTrue(app.texts().contains("2024-03-10"));
        // May 20 lies within the bounds, so it replaces the shown date.
        listener.onDateSet(picker.getDatePicker(), 2024, Calendar.MAY, 20);
        app.showing("2024-05-20");
    }

    @Test
    public void imageShowsTheFileItsAttributeNames() throws Exception {
        // Writes a real 8 by 6 PNG so the Image widget has a file to decode from the path stored
        // in the attribute.
        File file = new File(app.context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.start(form(person(attribute("photo", "String", str(file.getAbsolutePath()))),
                "{'type': 'Image', 'bind': 'person.photo'}"), "end");
        ImageView image = app.host.current().findViewById(com.calsavio.matrui.R.id.scui_view_image_imageView);
        // The drawable is awaited, not read at once, and it counts only once it is a
        // BitmapDrawable.
        app.runUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        // The width 8 matches the bitmap written above, which shows that the file itself was
        // loaded.
        assertEquals(8, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }
}
