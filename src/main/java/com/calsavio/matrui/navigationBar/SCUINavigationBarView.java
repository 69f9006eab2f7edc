/*
 * Turns a navigation bar model into views: createMenuItemsTollBar reads the bar style from the
 * shared repository, stores the model, writes a non-empty title and then fills the left and right
 * containers through createButtons. A plain button is inflated from one layout whose image child
 * shows a tinted remote icon or whose text child shows the styled label, and a click runs every
 * action of its events in order. A multi-button gets a fixed drawable and a popup menu with one
 * entry per action. The bar style may be null, and each styling step checks it before use.
 */
package com.calsavio.matrui.navigationBar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.StrictMode;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.calsavio.matrui.R;
import com.calsavio.matrui.SCUIRepository;
import com.calsavio.matrui.flow.action.SCUIAction;
import com.calsavio.matrui.flow.event.SCUIEvent;
import com.calsavio.matrui.styles.SCUIElementStyle;
import com.calsavio.matrui.styles.SCUINavigationBarStyle;
import com.calsavio.matrui.styles.SCUIStyleControl;
import com.calsavio.matrui.views.SCUIButtonVM;
import com.calsavio.matrui.views.SCUIMultiButtonVM;
import com.calsavio.matrutil.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SCUINavigationBarView extends LinearLayout {
    /**
     * Last model given to createMenuItemsTollBar or setVm; createButtons works from the lists
     * passed to it, not from this field.
     */
    private SCUINavigationBarVM vm;
    /**
     * Kept for inflation and captured by click listeners, which pass it to each action's execute.
     */
    private Context context;

    public SCUINavigationBarView(Context context) {
        super(context);
        this.context = context;
        // On API levels above 9 the thread policy is relaxed to permit everything on the calling
        // thread.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    public void createMenuItemsTollBar(SCUINavigationBarVM vm, final Resources resources, LinearLayout lLeftMenus, LinearLayout lRightMenus, TextView tvTitle) {
        // May yield a null style; createButtons and setStyleToTextViewMenuItem check for that
        // before reading it.
        SCUINavigationBarStyle styleBar = SCUIRepository.getInstance().getUiData().getNavigationBarStyle();
        this.vm = vm;

        List<SCUIButtonVM> menuItemsRight = vm.getRightButtons();
        List<SCUIButtonVM> menuItemsLeft = vm.getLeftButtons();
        String title = vm.getTitle();

        // A null or empty title leaves tvTitle unchanged.
        if (!StringUtil.isNullOrEmpty(title)) {
            SCUINavigationBarStyle.setTitleNavigationBar(title, tvTitle);
        }
        // Each call clears only its own container, so left and right are rebuilt independently.
        createButtons(menuItemsLeft, styleBar, resources, lLeftMenus);
        createButtons(menuItemsRight, styleBar, resources, lRightMenus);

    }

    /**
     * Clears the container first, so calling this again replaces the buttons rather than appending
     * to them. Items may be plain buttons or multi-buttons; any other type is skipped. A missing
     * list leaves the container empty.
     */
    public void createButtons(List<SCUIButtonVM> menuItems, SCUINavigationBarStyle styleBar, Resources resources, LinearLayout menuButtons) {
        menuButtons.removeAllViews();
        if (menuItems == null) {
            return;
        }

        for (int i = 0; i < menuItems.size(); i++) {
            Object menuItem = menuItems.get(i);

            // Multi-buttons are excluded here so they fall through to the popup branch below.
            if (menuItem instanceof SCUIButtonVM && !(menuItem instanceof SCUIMultiButtonVM)) {
                final SCUIButtonVM item = (SCUIButtonVM) menuItem;
                LayoutInflater linflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null root means the layout's root params are not applied;
                // addView then gives the frame default params.
                FrameLayout v = (FrameLayout) linflater.inflate(R.layout.scui_item_menu_button, null);
                // The layout must keep the image button as child 0 and the text view as child 1,
                // or these casts fail.
                ImageButton imageView = (ImageButton) v.getChildAt(0);
                final TextView textViewItem = (TextView) v.getChildAt(1);
                // Lets the click handler's requestFocus move focus onto this text view even in
                // touch mode.
                textViewItem.setFocusableInTouchMode(true);

                // With no icon URL the label is styled as text; with an icon the text view is left
                // as inflated.
                if (StringUtil.isNullOrEmpty(item.getStyleControl().getIconURL())) {
                    setStyleToTextViewMenuItem(item, styleBar, item.getStyleControl(), textViewItem);
                } else {
                    // The icon is loaded off the main thread and shown when it arrives.
                    ImageLoader.getInstance().displayImage(item.getStyleControl().getIconURL(), imageView);
                    // Color.parseColor throws IllegalArgumentException for a color string it
                    // doesn't recognize.
                    if (styleBar != null && !StringUtil.isNullOrEmpty(styleBar.getTintColor())) {
                        imageView.setColorFilter(Color.parseColor(styleBar.getTintColor()));
                    }
                }

                menuButtons.addView(v);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // No events, or an empty list, makes the click do nothing; otherwise null
                        // events are skipped and actions run in list order, so two events with two
                        // and one actions give three execute calls.
                        if (item.getEvents() != null && item.getEvents().size() > 0) {
                            textViewItem.requestFocus();
                            for (Object evento : item.getEvents()) {
                                if (evento != null) {
                                    SCUIEvent event = (SCUIEvent) evento;
                                    if (event.getActions() != null && event.getActions().size() > 0) {
                                        for(SCUIAction action : event.getActions()){
                                            action.execute(context,null);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            } else if (menuItem instanceof SCUIMultiButtonVM) {
                // The list is cast to SCUIAction elements at the loop below, so any other element
                // type throws ClassCastException there.
                final List<Object> actions = ((SCUIMultiButtonVM) menuItem).getActions();
                LayoutInflater linflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                FrameLayout v = (FrameLayout) linflater.inflate(R.layout.scui_item_menu_button, null);
                ImageButton imageView = (ImageButton) v.getChildAt(0);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.multibutton_nav_bar));
                menuButtons.addView(v);
                // Wrapping the context applies popupMenuStyle to the popup.
                ContextThemeWrapper wrapper = new ContextThemeWrapper(this.context, R.style.popupMenuStyle);
                final PopupMenu popup = new PopupMenu(wrapper, imageView);
                MenuInflater inflaterMenu = popup.getMenuInflater();
                // Whatever scui_pop_menu defines is inflated first; the actions are appended after
                // it.
                inflaterMenu.inflate(R.menu.scui_pop_menu, popup.getMenu());
                for (final SCUIAction scuiAction : (List<SCUIAction>) (List) actions) {
                    // Group 0, with both id and order set to the button's index i, so all entries
                    // of one popup share one id; dispatch relies on each entry's own listener
                    // instead.
                    MenuItem menu = popup.getMenu().add(0, i, i, scuiAction.getTitle());
                    menu.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
                    menu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            scuiAction.execute(context,null);
                            // False marks the click unhandled; no popup-level listener is set to
                            // receive it.
                            return false;
                        }
                    });
                }

                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The popup is built once per createButtons call and shown again on every
                        // click.
                        popup.show();
                    }
                });

            }
        }
    }

    /**
     * Nothing is styled when styleControl is null, and only the text is set when styleBar is null.
     * A font size of 0 means the size is left unchanged.
     */
    public void setStyleToTextViewMenuItem(SCUIButtonVM item, SCUINavigationBarStyle styleBar, SCUIStyleControl styleControl, TextView textViewItemMenu) {
        if (styleControl != null) {
            // An empty text keeps the text view's inflated text.
            if (!StringUtil.isNullOrEmpty(item.getText())) {
                textViewItemMenu.setText(item.getText());
            }
            if (styleBar == null) {
                return;
            }
            if (!StringUtil.isNullOrEmpty(styleBar.getTintColor())) {
                textViewItemMenu.setTextColor(Color.parseColor(styleBar.getTintColor()));
            }
            if (styleBar.getFontSize() != 0) {
                // setTextSize(float) reads the value as scaled pixels, so 14 gives 14sp.
                textViewItemMenu.setTextSize(styleBar.getFontSize());
            }
            if (!StringUtil.isNullOrEmpty(styleBar.getFontFamily())) {
                textViewItemMenu.setTypeface(SCUIElementStyle.setFont(styleBar.getFontFamily(), getContext()));
            }
            if (!StringUtil.isNullOrEmpty(styleBar.getBackgroundColor())) {
                textViewItemMenu.setBackgroundDrawable(new ColorDrawable(Color.parseColor(styleBar.getBackgroundColor())));
            }
        }
    }


    public SCUINavigationBarVM getVm() {
        return vm;
    }

    public void setVm(SCUINavigationBarVM vm) {
        this.vm = vm;
    }

}
