/*
 * Checks the generated bindings for the label and switch layouts: each layout is inflated with
 * DataBindingUtil into a FrameLayout and given its view models. The main looper is then idled so
 * that pending binding work runs. Each test reads the views once after the first idle and again
 * after the models change, so the views must both show the first values and follow later ones.
 */
package com.calsavio.matrui.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import com.calsavio.matrui.R;
import com.calsavio.matrui.styles.SCUIStyleControl;
import com.calsavio.matrui.views.SCUILabelVM;
import com.calsavio.matrui.views.SCUIToogleVM;
import com.calsavio.matrutil.MatrApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The generated bindings on the data-binding stand-in: a layout inflated through DataBindingUtil
 * shows its view model once the main looper runs, and follows the model's notifyChange.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingTest {

    private FrameLayout parent;

    @Before
    public void setUp() {
        // A fully set-up activity gives the FrameLayout a real context and window to inflate into.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // MatrApp is created with the application context before any view model is made.
        new MatrApp(activity.getApplicationContext());
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
    }

    /**
     * Running the pending main-looper tasks lets the binding apply values it has not yet pushed to
     * the views; the assertions come only after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void labelShowsItsModelsTextAndColourAndFollowsChanges() {
        ScuiViewLabelBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.scui_view_label, parent, true);
        SCUILabelVM vm = new SCUILabelVM();
        vm.setText("Hello");
        SCUIStyleControl style = new SCUIStyleControl();
        // "#FF0000" is expected to appear as Color.RED.
        style.setTextColor("#FF0000");
        binding.setLabelVM(vm);
        // The label VM fills two variables of the layout, as its label and as its element.
        binding.setElementVM(vm);
        binding.setStyleControl(style);
        idle();
        assertEquals("Hello", binding.scuiViewLabelTextview.getText().toString());
        assertEquals(Color.RED, binding.scuiViewLabelTextview.getCurrentTextColor());

        vm.setText("Bye");
        style.setTextColor("#0000FF");
        // After the style is changed, notifyChange is called so the binding reads the colour
        // again; the text change needs no such call here.
        style.notifyChange();
        idle();
        assertEquals("Bye", binding.scuiViewLabelTextview.getText().toString());
        assertEquals(Color.BLUE, binding.scuiViewLabelTextview.getCurrentTextColor());
    }

    @Test
    public void toggleRegisteredInTwoSlotsFollowsBoth() {
        ScuiViewSwitchBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.scui_view_switch, parent, true);
        SCUIToogleVM vm = new SCUIToogleVM();
        // One VM fills both the toogle slot and the element slot, and the test checks that the
        // switch follows changes from both.
        binding.setToogleVM(vm);
        binding.setElementVM(vm);
        binding.setStyleControl(vm.getStyleControl());
        idle();
        // A new toggle VM starts unchecked and not disabled.
        assertFalse(binding.scuiViewSwitchSwitch.isChecked());
        assertTrue(binding.scuiViewSwitchSwitch.isEnabled());

        vm.setCheckbox(true);
        // The checked state comes from the checkbox property, and the enabled state from the
        // disabled property.
        vm.setDisabled(true);
        idle();
        assertTrue(binding.scuiViewSwitchSwitch.isChecked());
        assertFalse(binding.scuiViewSwitchSwitch.isEnabled());
    }
}
