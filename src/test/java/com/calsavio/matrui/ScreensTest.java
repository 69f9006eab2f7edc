/*
 * Robolectric tests that build a UI model from quoted-string JSON, start it through a UiApp helper
 * and check the screens that appear. The cross-menu test checks that the preselected item's layout
 * is the only one shown, and that picking another item swaps the content and the checked menu
 * entry. The navigation-bar tests cover the title, tint colour, back icon, bar buttons that raise
 * alerts, and a multi-action button that opens a popup. They also push a second screen and go back
 * to the first. The last test replaces the navigation-bar style in the repository singleton after
 * the first screen is up, and before pushing the next one.
 */
package com.calsavio.matrui;

import static com.calsavio.matrui.Models.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calsavio.matrui.activities.SCUIActivityMenu;
import com.calsavio.matrui.styles.SCUINavigationBarStyle;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The two kinds of screen: the cross menu (drawer) with one item per layout and the table, with
 * its navigation bar.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * JUnit creates a new ScreensTest for each test method, so each test gets its own helper
     * instance.
     */
    private final UiApp app = new UiApp();

    @Test
    public void crossMenuShowsOneLayoutPerItem() throws Exception {
        // selectedItem is a zero-based index, so 1 picks the Second layout as the content shown at
        // start.
        Activity menu = app.start(app("", "", "",
                "{'type': 'CrossMenu', 'name': 'Main', 'header': 'Shop', 'headerLine': 'v2', 'selectedItem': 1, 'items': ["
                        + " {'layoutName': 'First', 'title': 'First item', 'icon': 'undefined'},"
                        + " {'layoutName': 'Second', 'title': 'Second item', 'icon': 'undefined'}],"
                        + " 'styleControl': {'menuItemColor': '#333333', 'selectedMenuItemColor': '#0066CC', 'headerColor': '#FF0000'}}",
                table("First", null, "First title", label("First screen")),
                table("Second", null, "Second title", label("Second screen"))), "Second screen");
        assertTrue(menu instanceof SCUIActivityMenu);
        // Only the selected item's layout is built, so the First label must be absent while the
        // Second table's title is present.
        assertFalse(app.texts().contains("First screen"));
        assertTrue(app.texts().contains("Second title"));

        TextView header = menu.findViewById(R.id.textViewHeader);
        assertEquals("Shop", header.getText().toString());
        // headerColor #FF0000 is Color.RED, which shows the header colour from styleControl
        // reaches the header text.
        assertEquals(Color.RED, header.getCurrentTextColor());
        NavigationView navigation = menu.findViewById(R.id.navigationview);
        assertEquals("First item", navigation.getMenu().getItem(0).getTitle().toString());
        // Item 1 is checked at start because selectedItem is 1.
        assertTrue(navigation.getMenu().getItem(1).isChecked());

        ((SCUIActivityMenu) menu).onNavigationItemSelected(navigation.getMenu().getItem(0));
        // Calling the activity's own listener with item 0 swaps the content to the First layout
        // and moves the check mark to item 0.
        app.showing("First screen");
        assertFalse(app.texts().contains("Second screen"));
        assertTrue(app.texts().contains("First title"));
        assertTrue(navigation.getMenu().getItem(0).isChecked());
    }

    @Test
    public void navigationBarShowsTitleButtonsAndBack() throws Exception {
        String model = app("", "", "",
                "{'type': 'Table', 'name': 'Home', 'navigationBar': {'title': 'Home title', 'hideBackButton': true,"
                        + " 'leftButtons': [{'type': 'MultiButton', 'actions': [" + alert("One", "first") + "," + alert("Two", "second") + "]}],"
                        + " 'rightButtons': [" + button("Help", alert("Help", "Some help")) + "]},"
                        + " 'containers': [{'type': 'ElementContainer', 'events': [], 'element': " + button("Open", navigate("push", "Details")) + "}]}",
                table("Details", null, "Details", label("Details screen")));
        // The bar style is spliced into the top level of the model by replacing the templates
        // entry. If that exact text is absent, replace changes nothing and the colour checks fail.
        // tintColor #00FF00 is Color.GREEN, which is checked on the Help text.
        model = model.replace("'templates': []", "'templates': [], 'navigationBarStyle': {'tintColor': '#00FF00', 'backgroundColor': '#0000FF'}");
        Activity home = app.start(model, "Home title");
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // hideBackButton is true, so the home bar has no navigation icon.
        assertNull(toolbar.getNavigationIcon());
        assertEquals(Color.GREEN, app.text("Help").getCurrentTextColor());

        // A bar button is an image button with the text on it.
        ((ViewGroup) app.text("Help").getParent()).getChildAt(0).performClick();
        AlertDialog help = app.alert();
        assertEquals("Some help", UiApp.message(help));
        app.press(help, DialogInterface.BUTTON_POSITIVE);

        // The left button list is the LinearLayout at toolbar child index 1. The MultiButton's
        // clickable view is the first child of that list's first child.
        LinearLayout left = (LinearLayout) toolbar.getChildAt(1);
        ((ViewGroup) left.getChildAt(0)).getChildAt(0).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Two", popup.getMenu().getItem(1).getTitle().toString());
        // Running the popup's first entry triggers the first action, whose alert says "first". The
        // entries follow the order of the actions list.
        popup.getMenu().performIdentifierAction(popup.getMenu().getItem(0).getItemId(), 0);
        AlertDialog one = app.alert();
        assertEquals("first", UiApp.message(one));
        app.press(one, DialogInterface.BUTTON_POSITIVE);

        // Open pushes Details, whose bar sets no hideBackButton and so shows a back icon.
        app.text("Open").performClick();
        Activity details = app.showing("Details screen");
        Toolbar detailsBar = details.findViewById(R.id.toolbar);
        assertNotNull(detailsBar.getNavigationIcon());
        shadowOf(details).clickMenuItem(android.R.id.home);
        // Pressing home finishes Details. The loop runs until it is destroyed, and then Home must
        // be the current activity again.
        app.runUntil(details::isDestroyed);
        assertSame(home, app.host.current());
    }

    @Test
    public void navigationBarWithoutStyleTintOrButtonList() throws Exception {
        // No bar style and no left button list: the bar shows the text button.
        app.start(app("", "", "",
                "{'type': 'Table', 'name': 'Home', 'navigationBar': {'title': 'Home title', 'rightButtons': [" + button("Help") + "]},"
                        + " 'containers': [{'type': 'ElementContainer', 'events': [], 'element': " + button("Open", navigate("push", "Details")) + "}]}",
                "{'type': 'Table', 'name': 'Details', 'navigationBar': {'title': 'Details', 'leftButtons': [], 'rightButtons': ["
                        + "{'type': 'Button', 'text': 'Icon', 'styleControl': {'iconURL': 'file:///none/icon.png'}, 'events': []}]},"
                        + " 'containers': [{'type': 'VerticalContainer', 'events': [], 'containers': []}]}"), "Help");

        // A bar style without a tint colour and a button with an icon.
        SCUINavigationBarStyle style = new SCUINavigationBarStyle();
        // Only the background is set, so the style has no tint colour.
        style.setBackgroundColor("#0000FF");
        // The style is replaced after Home is already up, so only the pushed Details screen can
        // pick it up.
        SCUIRepository.getInstance().getUiData().setNavigationBarStyle(style);
        app.text("Open").performClick();
        // Details has an empty left list and an icon button on the right; the test passes once the
        // Details title is showing.
        app.showing("Details");
    }
}
