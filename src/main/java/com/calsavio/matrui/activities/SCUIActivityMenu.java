/*
 * Hosts a side drawer of menu items, each backed by its own fragment built from view info passed
 * in the launching intent. onCreate reads the intent extras, builds the toolbar with left and
 * right custom containers, styles the drawer header, fills the drawer from the cross-menu model,
 * adds one fragment per item and then shows the model's selected item. Picking a drawer item hides
 * the other fragments, re-adds the chosen one and rebuilds the toolbar from that item's layout.
 * Static navigation callbacks set from outside are notified on every resume and decide which
 * cleanup path onDestroy takes. A broadcast receiver for time, zone, locale and configuration
 * changes is always registered; outside standalone mode a shake detector is also registered, and
 * in standalone mode a version-check timer is started instead.
 */
package com.calsavio.matrui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.SCTimerManager;
import com.calsavio.matrui.R;
import com.calsavio.matrui.SCUIRepository;
import com.calsavio.matrui.layouts.SCUICrossMenuVM;
import com.calsavio.matrui.layouts.SCUILayout;
import com.calsavio.matrui.layouts.SCUIListVM;
import com.calsavio.matrui.layouts.SCUIListView;
import com.calsavio.matrui.model.SCUICrossMenuItem;
import com.calsavio.matrui.model.SCUIData;
import com.calsavio.matrui.model.SCUIViewInfo;
import com.calsavio.matrui.navigationBar.SCUINavigationBarVM;
import com.calsavio.matrui.navigationBar.SCUINavigationBarView;
import com.calsavio.matrui.shake.SCUIMenuOptionsShake;
import com.calsavio.matrui.shake.SCUIShakeDetector;
import com.calsavio.matrui.share.SCUIShareView;
import com.calsavio.matrui.styles.SCUIElementStyle;
import com.calsavio.matrui.styles.SCUINavigationBarStyle;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.ForegroundStandalone;
import com.calsavio.matrutil.INavigate;
import com.calsavio.matrutil.IShare;
import com.calsavio.matrutil.InternetConnection;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrCurrentActivity;
import com.calsavio.matrutil.MatrLoadingIndicator;
import com.calsavio.matrutil.MatrNavigationStack;
import com.calsavio.matrutil.MatrUtils;
import com.calsavio.matrutil.PermissionActivity;
import com.calsavio.matrutil.RegisterApplication;
import com.calsavio.matrutil.SharedPreferencesUtil;
import com.calsavio.matrutil.StringUtil;
import com.calsavio.matrutil.Timer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Also serves as the ISCUIView for its fragments, exposing the shown list view and the layout
 * names that belong to each lifecycle phase.
 */
public class SCUIActivityMenu extends AppCompatActivity 
    implements NavigationView.OnNavigationItemSelectedListener, ISCUIView{

    /**
     * Filled with four actions by registerChangeTimeZone and used once to register the time
     * receiver.
     */
    private IntentFilter filter = new IntentFilter();

    /**
     * Items of the cross-menu model after items without a layout are dropped; an item's index here
     * is also its drawer MenuItem id and its index into viewsInfo and mFragmentsItems.
     */
    private List<SCUICrossMenuItem> menuItems;
    private NavigationView navigationView;

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private TextView header;
    private TextView headerLine;

    private DrawerLayout drawerLayout;

    private SCUINavigationBarView navigationBarView;
    private Menu menu;
    private LinearLayout leftCustomViewNavigationBar;
    private LinearLayout rightCustomViewNavigationBar;
    /**
     * Key that setToolbarTitle looks up in the UI data layouts map; showItem sets it to the item's
     * layout name, or to its title when the layout name is empty.
     */
    private String layoutNameItem;
    /**
     * These callbacks are static, so they are shared by every instance and stay set until a setter
     * replaces them; nothing in this class clears them.
     */
    private static IShare iShare;
    private static INavigate iNavigate;
    private static INavigate iPopNavigate;
    private static INavigate iDismissNavigate;

    /**
     * Read from the intent extras; entry i is handed to the fragment for drawer item i, so it
     * needs at least as many entries as menuItems.
     */
    private List<SCUIViewInfo> viewsInfo;
    private SCUICrossMenuVM crossMenuVM;



    private String layoutName;
    /**
     * Layout name of the most recently shown item; afterFragmentComplete compares it with incoming
     * view info and getLayoutOnResume reports it.
     */
    private String currentItem;
    private SCUIMenuOptionsShake menuOptionsShake;
    /**
     * The detector, sensor and sensor manager are only set up outside standalone mode, and onPause
     * and onResume touch them under the same condition.
     */
    private SCUIShakeDetector mShakeDetector;
    private Sensor mAccelerometer;
    private SensorManager mSensorManager;

    /**
     * From the intent extras; chooses the tutorial branch in showTutorialAndShakeGesture and is
     * passed on to the shake options dialog.
     */
    private boolean openFromCode;
    /**
     * Set when the user switches drawer items while a view is already shown; afterFragmentComplete
     * clears it after posting one onResume lifecycle event.
     */
    private boolean changingItem = false;

    /**
     * Fragments keyed by drawer position 0 to n-1, filled once in onCreate and reused on every
     * switch.
     */
    private SparseArray<SCUIFragment> mFragmentsItems = new SparseArray();
    /**
     * Position of the shown fragment; showItem hides every other added fragment, and
     * getLayoutOnCreate and getLayoutOnDestroy reset it to 0.
     */
    private transient int mCurrentViewPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so the field is set even in standalone mode, where
        // showTutorialAndShakeGesture does nothing.
        menuOptionsShake = new SCUIMenuOptionsShake();
        // Must exist before showTutorialAndShakeGesture, which attaches the shake listener to it.
        mShakeDetector = new SCUIShakeDetector();
        showTutorialAndShakeGesture();
        // The receiver registered here is unregistered only in onDestroy, directly or through
        // removeRegister, so every path out of this activity has to reach one of them exactly once.
        registerChangeTimeZone();
        setContentView(R.layout.scui_menu_main);

        Intent intent = getIntent();
        final Bundle extras = intent.getExtras();

        // The extras must carry layoutName, which selects the cross-menu model in the UI
        // repository, plus title, viewsInfo and openFromCode.
        layoutName = extras.getString("layoutName");
        String title = extras.getString("title");
        viewsInfo = (List<SCUIViewInfo>) extras.getSerializable("viewsInfo");
        openFromCode = extras.getBoolean("openFromCode");

        MatrNavigationStack.getInstance();
        // onResume checks membership in this stack before making this the current activity, and
        // onDestroy removes it again.
        MatrNavigationStack.addActivityForStack(MatrNavigationStack.getCurrentStack(), this);


        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // Clearing the built-in title leaves the custom toolbar_title view as the only visible
        // title.
        getSupportActionBar().setTitle(null);        
        setDisplayShowHomeEnabledToolBar();

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        LayoutInflater inflaterActionBar = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Two empty containers pinned to the toolbar's left and right; setToolbarTitle hands them
        // to navigationBarView to hold the layout's bar buttons.
        leftCustomViewNavigationBar = (LinearLayout) inflaterActionBar.inflate(R.layout.scui_custom_view_tool_bar, null);
        rightCustomViewNavigationBar = (LinearLayout) inflaterActionBar.inflate(R.layout.scui_custom_view_tool_bar,null);
        ActionBar.LayoutParams layoutLeft = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        ActionBar.LayoutParams layoutRight = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.RIGHT);
        toolbar.addView(leftCustomViewNavigationBar, layoutLeft);
        toolbar.addView(rightCustomViewNavigationBar, layoutRight);

        // Applies the toolbar look with the title from the extras; setToolbarTitle may replace
        // that title once an item is shown.
        SCUINavigationBarStyle.applyAppearanceToNavigationBar(toolbar,getSupportActionBar(),toolbarTitle, title, this);

        drawerLayout = findViewById(R.id.drawerlayout);

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        // Aligns the toggle's drawer indicator with the drawer's current open or closed state.
        drawerToggle.syncState();

        this.navigationBarView = new SCUINavigationBarView(getBaseContext());
        this.navigationView = findViewById(R.id.navigationview);
        navigationView.setNavigationItemSelectedListener(this);
        this.navigationView.setItemIconTintList(null);
        View headerView = this.navigationView.getHeaderView(0);
        this.header= headerView.findViewById(R.id.textViewHeader);
        this.headerLine = headerView.findViewById(R.id.textViewHeaderLine);

        // The layout stored under layoutName must be a SCUICrossMenuVM, or this cast throws.
        this.crossMenuVM = (SCUICrossMenuVM) SCUIRepository.getInstance().getUiData().getLayoutsMap().get(layoutName);
        // Dropped before the item list is taken, so menu ids, fragment positions and menuItems all
        // share the same indices.
        crossMenuVM.removeItemsWithoutLayout();
        this.menuItems = crossMenuVM.getItems();

        setStyle(crossMenuVM, headerView);
        loadMenu(crossMenuVM);

        // One fragment per item, tagged with its menu id; commitNow makes each add finish before
        // the loop continues, so showItem later sees every fragment as added.
        for(int i=0;i<menuItems.size();i++){
            MenuItem menuItem = navigationView.getMenu().getItem(i);
            SCUIFragment scuiFragment = loadFragment(menuItem);
            mFragmentsItems.put(i,scuiFragment);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, scuiFragment, String.valueOf(menuItem.getItemId())).commitNow();
        }

        // The model's stored selection picks the first item shown; onNavigationItemSelected writes
        // the user's later choice back to the model.
        mCurrentViewPosition = crossMenuVM.getSelectedItem();
        MenuItem menuItem = navigationView.getMenu().getItem(mCurrentViewPosition);
        SCUIFragment scuiFragment =  mFragmentsItems.get(mCurrentViewPosition);
        showItem(menuItem,scuiFragment);
        timerCheckNewVersionApp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scui_pop_menu, menu);
        this.menu=menu;
        // Run again once the options menu exists, so the title and toolbar items reflect the item
        // already shown by onCreate.
        setToolbarTitle();
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Only a layout of type SCUIListVM changes the toolbar; a missing key or any other layout type
     * leaves the toolbar as it is.
     */
    public void setToolbarTitle(){
        SCUIData uiData = SCUIRepository.getInstance().getUiData();
        if(uiData.getLayoutsMap().containsKey(layoutNameItem)){
            SCUILayout layout = uiData.getLayoutsMap().get(layoutNameItem);

            if(layout instanceof SCUIListVM){
                final SCUIListVM listVM = (SCUIListVM) layout;
                if(listVM.getNavigationBar() != null){
                    getSupportActionBar().show();
                    SCUINavigationBarVM navigationBarVM = listVM.getNavigationBar();
                    String title = navigationBarVM.getTitle();
                    // The back button is only hidden here, never re-enabled, so it stays hidden
                    // for later items until setDisplayShowHomeEnabledToolBar runs again.
                    if (navigationBarView != null && navigationBarView.getVm() != null && navigationBarView.getVm().isHideBackButton()){
                        showHomeInToolbar(false);
                    }
                    if(!StringUtil.isNullOrEmpty(title)) {
                        SCUINavigationBarStyle.setTitleNavigationBar(title,toolbarTitle);
                    }
                    // The bar buttons are rebuilt into the left and right containers on each call,
                    // using this layout's navigation bar model.
                    navigationBarView.createMenuItemsTollBar(navigationBarVM,getResources(), leftCustomViewNavigationBar, rightCustomViewNavigationBar, toolbarTitle);
                }else{
                    // A list layout without a navigation bar hides the whole action bar until
                    // an item with a navigation bar is shown.
                    getSupportActionBar().hide();
                }
            }
        }
    }
    /**
     * Shows the home/up button only when the navigation stack reports an earlier layout to go back
     * to.
     */
    public void setDisplayShowHomeEnabledToolBar(){
        if(MatrNavigationStack.canBackLayout()) {
            showHomeInToolbar(true);
        } else {
            showHomeInToolbar(false);
        }
    }
    private void showHomeInToolbar(boolean isEnable){
        getSupportActionBar().setHomeButtonEnabled(isEnable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(isEnable);
        getSupportActionBar().setDisplayShowHomeEnabled(isEnable);
    }

    /**
     * The default back handling is never invoked, so this activity is not finished here. If the
     * stack has a layout to go back to, an open drawer is closed first; otherwise an onDestroy
     * lifecycle event is posted. When no layout is behind it, nothing happens after the timer
     * check.
     */
    @Override
    public void onBackPressed() {
        if(MatrNavigationStack.outStack()){
            // Every rule timer is cleared when outStack reports true, before the back-layout
            // check.
            SCTimerManager.getInstance().removeAllTimers();
        }

        if(MatrNavigationStack.canBackLayout()) {
            DrawerLayout drawer = findViewById(R.id.drawerlayout);

            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {

                // The observer is notified on a new background thread, not on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MatrApp.getObserver().matrLifeCycle(new Object[]{null, Enums.LifeCycle.onDestroy});
                    }
                }).start();
            }
        }
    }
    /**
     * With both pop and dismiss callbacks null, the receiver is unregistered here and the rest of
     * the teardown, including finishing the navigation stack, runs on a background thread.
     * Otherwise the set callbacks are notified and removeRegister does the cleanup on the calling
     * thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        final AppCompatActivity activity = this;
        MatrNavigationStack.removeActivityForStack(MatrNavigationStack.getCurrentStack(),this);
        if(iPopNavigate == null && iDismissNavigate == null){
            unregisterReceiver(m_timeChangedReceiver);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    MatrApp.getObserver().matrInitialExperience(new Object[]{null, Enums.LifeCycle.onInitialExperience,activity});
                    MatrNavigationStack.removeActivityForStack(MatrNavigationStack.getCurrentStack(),activity);
                    removeLayoutRegister();
                    MatrNavigationStack.getInstance().finish();
                }
            }).start();
        }else{
            MatrNavigationStack.removeActivityForStack(MatrNavigationStack.getCurrentStack(),this);
            if(iNavigate != null){
                iNavigate.activityLoaded();
            }
            if(iPopNavigate != null){
                iPopNavigate.activityFinished();
            }
            if(iDismissNavigate != null){
                iDismissNavigate.activityFinished();
            }
            removeRegister();
        }
    }
    /**
     * unregisterReceiver throws when the receiver is no longer registered, so this must run at
     * most once per created activity.
     */
    public void removeRegister(){
        unregisterReceiver(m_timeChangedReceiver);
        removeLayoutRegister();
    }
    // The receiver stays with removeRegister, which must run on the main thread.
    private void removeLayoutRegister(){
        // Null or empty view info does nothing; otherwise each layout id loses its data source and
        // its observer, and the loading indicator is cancelled once per entry.
        if (viewsInfo != null && viewsInfo.size() > 0){
            for (SCUIViewInfo viewInfo : viewsInfo) {
                MatrLoadingIndicator.getInstance().cancelLoadingActivity();
                SCDataSourceRepository.getInstance().removeDataSourceForLayout(viewInfo.getLayoutId());
                MatrApp.removeObserverForLayout(viewInfo.getLayoutId());
            }
        }
    }
    @Override
    public void onPause() {
        // Unregisters the shake listener only where onResume registered it, that is outside
        // standalone mode.
        if(!Configuration.isStandaLoneMode()) {
            mSensorManager.unregisterListener(mShakeDetector);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!Configuration.isStandaLoneMode()) {
            mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        }
        MatrNavigationStack.getInstance();
        // Only an activity still in the current stack becomes the current activity, so one already
        // removed from the stack cannot claim it.
        if(MatrNavigationStack.stackContainActivity(MatrNavigationStack.getCurrentStack(),this)) {
            MatrCurrentActivity.setActivity(this);
        }

        // Each set callback is notified on every resume; none is cleared here, so the same
        // callback fires again on the next resume.
        if(iNavigate != null){
            iNavigate.activityLoaded();
        }
        if(iPopNavigate != null){
            iPopNavigate.activityFinished();
        }
        if(iDismissNavigate != null){
            iDismissNavigate.activityFinished();
        }

        MatrLoadingIndicator.getInstance().dismissLoadingActivity();
        MatrApp.getObserver().matrActivityOnResume();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        Menu drawerMenu = navigationView.getMenu();

        // Finds the tapped item's position by id and unchecks every item on the way; an unmatched
        // id leaves position 0. Since loadMenu gives ids 0 to n-1, tapping the third item (id 2)
        // gives position 2.
        int position = 0;
        for (int index = 0; index < drawerMenu.size(); index++){
            MenuItem item = drawerMenu.getItem(index);
            if (item.getItemId() == menuItem.getItemId()){
                position=index;
            }
            item.setChecked(false);
        }
        mCurrentViewPosition = position;
        crossMenuVM.setSelectedItem(position);
        // With a view already shown this is a switch, so afterFragmentComplete will post an
        // onResume lifecycle event when the new fragment reports back.
        if(getCurrentView() != null){
            changingItem=true;
        }
        SCUIFragment scuiFragment = mFragmentsItems.get(position);
        showItem(menuItem, scuiFragment);
        return true;
    }

    /**
     * A font size of 0 or an empty style string keeps the view's default. Any color that is set
     * must be parseable by Color.parseColor, which throws IllegalArgumentException otherwise.
     */
    private void setStyle(SCUICrossMenuVM crossMenuVM, View headerView) {
        header.setText(crossMenuVM.getHeader());
        headerLine.setText(crossMenuVM.getHeaderLine());
        if(crossMenuVM.getStyleControl().getHeaderFontSize()!=0){
            header.setTextSize(crossMenuVM.getStyleControl().getHeaderFontSize());
        }
        if(!StringUtil.isNullOrEmpty(crossMenuVM.getStyleControl().getHeaderTextAlignment())){
            header.setGravity(SCUIElementStyle.setTextAlignment(crossMenuVM.getStyleControl().getHeaderTextAlignment()));
        }
        if(crossMenuVM.getStyleControl().getHeaderLineFontSize()!=0){
            headerLine.setTextSize(crossMenuVM.getStyleControl().getHeaderLineFontSize());
        }
        if(!StringUtil.isNullOrEmpty(crossMenuVM.getStyleControl().getHeaderLineTextAlignment())){
            headerLine.setGravity(SCUIElementStyle.setTextAlignment(crossMenuVM.getStyleControl().getHeaderLineTextAlignment()));
        }
        if(!StringUtil.isNullOrEmpty(crossMenuVM.getStyleControl().getHeaderFontFamily())){
            header.setTypeface((SCUIElementStyle.setFont(crossMenuVM.getStyleControl().getHeaderFontFamily(), this)));
        }
        if(!StringUtil.isNullOrEmpty(crossMenuVM.getStyleControl().getHeaderLineFontFamily())) {
            headerLine.setTypeface(SCUIElementStyle.setFont(crossMenuVM.getStyleControl().getHeaderLineFontFamily(), this));
        }
        if(!StringUtil.isNullOrEmpty(crossMenuVM.getStyleControl().getHeaderColor())){
            header.setTextColor(Color.parseColor(crossMenuVM.getStyleControl().getHeaderColor()));
        }
        if(!StringUtil.isNullOrEmpty(crossMenuVM.getStyleControl().getHeaderLineColor())){
            headerLine.setTextColor(Color.parseColor(crossMenuVM.getStyleControl().getHeaderLineColor()));
        }
        if(!StringUtil.isNullOrEmpty(crossMenuVM.getStyleControl().getHeaderBkgColor())) {
            headerView.setBackgroundColor(Color.parseColor(crossMenuVM.getStyleControl().getHeaderBkgColor()));
        }
        if(!StringUtil.isNullOrEmpty(crossMenuVM.getStyleControl().getMenuBkgColor())) {
            navigationView.setBackgroundColor(Color.parseColor(crossMenuVM.getStyleControl().getMenuBkgColor()));
        }
        ColorStateList colorStateList = null;
        // States are matched in order: unchecked items get the item color, checked items the
        // selected color, and the empty last state is the fallback.
        int[][] states = new int[][] {
                new int[] {-android.R.attr.state_checked},
                new int[] { android.R.attr.state_checked},
                new int[] {},
        };
        // Both menu item colors are parsed with no empty check, so the style must always provide
        // them.
        int[] colors = new int[] {
                Color.parseColor(crossMenuVM.getStyleControl().getMenuItemColor()),
                Color.parseColor(crossMenuVM.getStyleControl().getSelectedMenuItemColor()),
                Color.parseColor(crossMenuVM.getStyleControl().getMenuItemColor())
        };
        colorStateList = new ColorStateList(states, colors);
        navigationView.setItemTextColor(colorStateList);
        navigationView.setItemIconTintList(colorStateList);
    }


    /**
     * Items are added in list order with ids 0 to n-1 in group 0, which keeps ids equal to
     * menuItems indices.
     */
    private void loadMenu(SCUICrossMenuVM crossMenuVM) {
        Menu menu = navigationView.getMenu();
        int i = 0;
        for (SCUICrossMenuItem item: menuItems){
            final MenuItem menuItem = menu.add(0, i++,0, item.getTitle());
            // An empty icon, or the literal "undefined", falls back to the bundled default icon;
            // otherwise the image is loaded in the background and set when it arrives.
            if (!StringUtil.isNullOrEmpty(item.getIcon()) && !item.getIcon().equals("undefined")){
                // The image loads asynchronously and only a successful load sets the icon, so the
                // item shows no icon until then, or at all if the load fails.
                ImageLoader.getInstance().loadImage(item.getIcon(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        menuItem.setIcon(new BitmapDrawable(getResources(), loadedImage));
                    }
                });
            } else {
                Drawable drawable = getResources().getDrawable(R.mipmap.default_menu_item);
                menuItem.setIcon(drawable);
            }
        }
    }

    /**
     * The menu id indexes both menuItems and viewsInfo; the view info goes to the new fragment as
     * its "viewInfo" argument. currentItem set here is later overwritten by showItem.
     */
    private SCUIFragment loadFragment(MenuItem menuItem) {
        this.currentItem = menuItems.get(menuItem.getItemId()).getLayoutName();
        SCUIViewInfo viewInfo = viewsInfo.get(menuItem.getItemId());
        SCUIFragment fragment = new SCUIFragment();
        Bundle args = new Bundle();
        args.putSerializable("viewInfo", viewInfo);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Callers must set mCurrentViewPosition first, because that position decides which fragment
     * escapes hiding.
     */
    private void showItem(MenuItem menuItem, SCUIFragment scuiFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (int i=0; i<mFragmentsItems.size(); i++) {
            SCUIFragment fragment = mFragmentsItems.get(i);
            if((i != mCurrentViewPosition ) && fragment.isAdded()){
                fragmentManager.beginTransaction().hide(fragment).commitNow();
            }
        }

        SCUICrossMenuItem item = menuItems.get(menuItem.getItemId());
        currentItem = item.getLayoutName();
        // An already added fragment is removed and added again, each step committed right away, so
        // the chosen item gets its view rebuilt on every selection.
        if(scuiFragment.isAdded()){
            fragmentManager.beginTransaction().remove(scuiFragment).commitNow();
            fragmentManager.beginTransaction().add(R.id.fragment_container, scuiFragment, String.valueOf(menuItem.getItemId())).commitNow();
        }else{
            fragmentManager.beginTransaction().add(R.id.fragment_container, scuiFragment, String.valueOf(menuItem.getItemId())).commitNow();
        }

        menuItem.setChecked(true);
        // The title becomes the lookup key when an item has no layout name, so setToolbarTitle
        // then searches the layouts map by title.
        layoutNameItem = (StringUtil.isNullOrEmpty(item.getLayoutName())) ? item.getTitle():item.getLayoutName();
        setToolbarTitle();
        drawerLayout.closeDrawer(GravityCompat.START);
    }
    public static INavigate getiNavigate() {
        return iNavigate;
    }
    /**
     * Stored statically, so the value reaches every instance, including activities created later.
     */
    public static void setiNavigate(INavigate iNavigate) {
        SCUIActivityMenu.iNavigate = iNavigate;
    }
    public static INavigate getiPopNavigate() {
        return iPopNavigate;
    }
    public static void setiPopNavigate(INavigate iPopNavigate) {
        SCUIActivityMenu.iPopNavigate = iPopNavigate;
    }
    public static void setiDismissNavigate(INavigate iDismissNavigate) {
        SCUIActivityMenu.iDismissNavigate = iDismissNavigate;
    }
    public static IShare getiShare() {
        return iShare;
    }
    public static void setiShare(IShare iShare) {
        SCUIActivityMenu.iShare = iShare;
    }

    /**
     * Returns null until the fragment has built its view; a non-null root must be a SCUIListView,
     * or the cast throws.
     */
    @Override
    public SCUIListView getCurrentView() {
        SCUIFragment scuiFragment = mFragmentsItems.get(mCurrentViewPosition);
        return (SCUIListView) scuiFragment.getView();
    }

    /**
     * Lists every layout in viewsInfo order and, as a side effect, resets the current position to
     * 0.
     */
    @Override
    public List<String> getLayoutOnCreate() {
        List<String> layoutsNames = new ArrayList<>();

        if(viewsInfo != null){
            for (SCUIViewInfo viewInfo: viewsInfo){
                layoutsNames.add(viewInfo.getLayout());
            }
        }
        mCurrentViewPosition = 0;
        return layoutsNames;
    }

    /**
     * Holds at most one name: the current item's layout, or nothing when it is null or empty.
     */
    @Override
    public List<String> getLayoutOnResume() {
        List<String> layoutsNames = new ArrayList<>();

        if(!StringUtil.isNullOrEmpty(currentItem)){
            layoutsNames.add(currentItem);
        }
        return layoutsNames;
    }
    /**
     * Returns the same names as getLayoutOnCreate and also resets the current position to 0.
     */
    @Override
    public List<String> getLayoutOnDestroy() {
        List<String> layoutsNames = new ArrayList<>();

        if(viewsInfo != null){
            for (SCUIViewInfo viewInfo: viewsInfo){
                layoutsNames.add(viewInfo.getLayout());
            }
        }
        mCurrentViewPosition = 0;
        return layoutsNames;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code SCUIShareView.REQUEST_SHARE always finishes the share action. Any other code
        // finishes it only when resultCode is not RESULT_OK, after showing an error alert;
        // RESULT_OK on any other code is ignored.
        if (requestCode == SCUIShareView.REQUEST_SHARE){
            // iShare is static and must be set before any result reaches this method.
            iShare.finish();
            return;
        }
        else if(resultCode != RESULT_OK){
            Intent intent = new Intent(this, SCUIAlertActivity.class);
            intent.putExtra("title", "Error Share Action");
            intent.putExtra("message", StringUtil.applyNewLine("The share action could not be completed, please try again"));
            // The alert is started with FLAG_ACTIVITY_NEW_TASK before the share action is
            // finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            iShare.finish();
        }
    }
    /**
     * On any of the four registered actions it recomputes the locale date from the default zone's
     * display name and tells the observer the UI changed; other actions are ignored.
     */
    private final BroadcastReceiver m_timeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_TIME_CHANGED.equals(action)
                    ||  Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                    || Intent.ACTION_LOCALE_CHANGED.equals(action)
                    || Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
                String timeZoneDisplayName = Calendar.getInstance().getTimeZone().getDisplayName();
                MatrUtils.setLocaleDate(timeZoneDisplayName);
                MatrApp.getObserver().matrUIChange();
            }
        }
    };
    /**
     * Called once from onCreate; the receiver stays registered until onDestroy or removeRegister
     * unregisters it.
     */
    private void registerChangeTimeZone() {
        this.filter.addAction(Intent.ACTION_TIME_CHANGED);
        this.filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        this.filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        this.filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        registerReceiver(m_timeChangedReceiver, this.filter);
    }

    /**
     * Only a fragment whose layout equals currentItem (ignoring case) can trigger anything, and
     * only while changingItem is set, so the first fragments shown at creation post no event.
     * currentItem must be non-null here.
     */
    public void afterFragmentComplete(SCUIViewInfo viewInfo) {
        MatrCurrentActivity.setActivity(this);
        if(currentItem.equalsIgnoreCase(viewInfo.getLayout())){
            if(getCurrentView() != null && changingItem){
                changingItem = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MatrApp.getObserver().matrLifeCycle(new Object[]{null, Enums.LifeCycle.onResume});
                    }
                }).start();
            }
        }
    }
    public String getLayoutName() {
        return layoutName;
    }
    /**
     * The shake count is ignored; any shake outside standalone mode opens the shake options.
     */
    public void handleShakeEvent(int count) {
        if(!Configuration.isStandaLoneMode()) {
            menuOptionsShake.showActionsShake(this, openFromCode);
        }
    }
    /**
     * The tutorial is shown at most once per process through the RegisterApplication loaded flag.
     * Opened from code, it shows whenever that flag is unset; otherwise it also needs the tutorial
     * not yet recorded in preferences and no alert activity on screen. Both branches then set the
     * flag.
     */
    public void showTutorialAndShakeGesture() {
        if(!Configuration.isStandaLoneMode()) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mShakeDetector.setOnShakeListener(new SCUIShakeDetector.OnShakeListener() {
                @Override
                public void onShake(int count) {
                    handleShakeEvent(count);
                }
            });
            menuOptionsShake = new SCUIMenuOptionsShake();
            if (openFromCode) {
                if (!RegisterApplication.getInstance().getWasLoaded()) {
                    menuOptionsShake.showTutorial(getSupportFragmentManager(), this);
                    RegisterApplication.getInstance().setWasLoaded(true);
                }
            } else if (!RegisterApplication.getInstance().getWasLoaded()) {
                if (!SharedPreferencesUtil.wasTutorialShown(this) && MatrCurrentActivity.getAlertActivity() == null) {
                    menuOptionsShake.showTutorial(getSupportFragmentManager(), this);
                }
                RegisterApplication.getInstance().setWasLoaded(true);
            }
        }
    }
    private void timerCheckNewVersionApp(){
        if(Configuration.isStandaLoneMode()) {
            // The interval is the matr_timer_timeout_min property times Timer.TIMER_MILLISECONDS;
            // a property of 5 gives 5 * TIMER_MILLISECONDS. A missing or non-numeric property
            // makes parseInt throw NumberFormatException.
            Timer timer = new Timer(Integer.parseInt(Configuration.getProperty("matr_timer_timeout_min"))* Timer.TIMER_MILLISECONDS, new Runnable() {
                @Override
                public void run() {
                    // Each tick is skipped while the app is in the background or has no
                    // connection, so version checks only run in the foreground and online.
                    if (ForegroundStandalone.get().isBackground()) {
                        return;
                    }
                    if (InternetConnection.checkConnection(getBaseContext())) {
                        MatrApp.getObserver().matrCheckVersion();
                    }
                }
            });
            timer.start();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code PermissionActivity.REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE is handled,
        // and only the first permission's result is checked.
        if (requestCode == PermissionActivity.REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MatrApp.getObserver().matrUIPermission();
            }
        }
    }
}
