package com.calsavio.matrui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.RuleHelper;
import com.calsavio.matrrulerunner.SCTimerManager;
import com.calsavio.matrui.R;
import com.calsavio.matrui.SCUIRepository;
import com.calsavio.matrui.layouts.SCUILayout;
import com.calsavio.matrui.layouts.SCUIListVM;
import com.calsavio.matrui.layouts.SCUIListView;
import com.calsavio.matrui.model.SCUIViewInfo;
import com.calsavio.matrui.navigationBar.SCUINavigationBarVM;
import com.calsavio.matrui.navigationBar.SCUINavigationBarView;
import com.calsavio.matrui.shake.SCUIMenuOptionsShake;
import com.calsavio.matrui.shake.SCUIShakeDetector;
import com.calsavio.matrui.share.SCUIShareView;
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
import com.rits.cloning.Cloner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Screen of a "Table" layout: the toolbar with the layout's navigation bar above the layout's list
 * view. It works like SCUIActivityMenu (navigation stack, navigation callbacks, shake menu,
 * time-zone receiver, share and permission results) and uses its screen layout with the drawer
 * locked shut. The callbacks are its own statics, set by the navigation services for this class.
 */
public class SCUIActivity extends AppCompatActivity implements ISCUIView {

    /**
     * Filled and registered once, in registerChangeTimeZone; each activity instance has its own
     * filter.
     */
    private IntentFilter filter = new IntentFilter();

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private SCUINavigationBarView navigationBarView;
    private LinearLayout leftCustomViewNavigationBar;
    private LinearLayout rightCustomViewNavigationBar;

    /**
     * Static, so shared by every SCUIActivity. onResume and onDestroy call whichever callbacks are
     * set, and nothing here clears them, so a callback stays in force until the navigation
     * services replace it.
     */
    private static IShare iShare;
    private static INavigate iNavigate;
    private static INavigate iPopNavigate;
    private static INavigate iDismissNavigate;

    private String layoutName;
    private SCUIViewInfo viewInfo;
    private SCUIListView currentView;

    private SCUIMenuOptionsShake menuOptionsShake;
    private SCUIShakeDetector mShakeDetector;
    private Sensor mAccelerometer;
    private SensorManager mSensorManager;

    /**
     * Read from the extras. It chooses which tutorial rule applies and is passed to the shake
     * menu.
     */
    private boolean openFromCode;

    /**
     * Needs the extras "layoutName" and "viewsInfo" (one SCUIViewInfo) that SCUIMain.initUi puts;
     * the layout is drawn from a deep clone, so the layout kept in the repository stays untouched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before anything is registered. On this path onDestroy finds viewInfo still null
        // and skips all cleanup, which matters because no receiver was registered.
        if (!getIntent().hasExtra("layoutName")) {
            // A notification tapped while no screen is alive: the rules get it once the app has
            // started through its launcher.
            RuleHelper.getInstance().setNotificationFromIntent(getIntent());
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
            finish();
            return;
        }
        // Both must exist before showTutorialAndShakeGesture, which attaches its listener to
        // mShakeDetector and may show the tutorial through menuOptionsShake.
        menuOptionsShake = new SCUIMenuOptionsShake();
        mShakeDetector = new SCUIShakeDetector();
        showTutorialAndShakeGesture();
        // Unregistered only in removeRegister, as in SCUIActivityMenu.
        registerChangeTimeZone();
        // Must come before every findViewById below.
        setContentView(R.layout.scui_menu_main);

        final Bundle extras = getIntent().getExtras();
        layoutName = extras.getString("layoutName");
        String title = extras.getString("title");
        viewInfo = (SCUIViewInfo) extras.getSerializable("viewsInfo");
        openFromCode = extras.getBoolean("openFromCode");

        MatrNavigationStack.getInstance();
        // onResume makes this the current activity only while the current stack holds it;
        // onDestroy takes it out again.
        MatrNavigationStack.addActivityForStack(MatrNavigationStack.getCurrentStack(), this);

        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // Clears the default title; the title is drawn in toolbarTitle by
        // applyAppearanceToNavigationBar.
        getSupportActionBar().setTitle(null);
        // The up arrow shows only when the navigation stack has a screen to go back to.
        setDisplayShowHomeEnabledToolBar();

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        LayoutInflater inflaterActionBar = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent. The LayoutParams given to addView below place one view at the
        // left edge and the other at the right.
        leftCustomViewNavigationBar = (LinearLayout) inflaterActionBar.inflate(R.layout.scui_custom_view_tool_bar, null);
        rightCustomViewNavigationBar = (LinearLayout) inflaterActionBar.inflate(R.layout.scui_custom_view_tool_bar, null);
        toolbar.addView(leftCustomViewNavigationBar, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT));
        toolbar.addView(rightCustomViewNavigationBar, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT));

        SCUINavigationBarStyle.applyAppearanceToNavigationBar(toolbar, getSupportActionBar(), toolbarTitle, title, this);

        // A table screen has no menu, so the drawer of the shared screen layout never opens.
        DrawerLayout drawerLayout = findViewById(R.id.drawerlayout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        this.navigationBarView = new SCUINavigationBarView(getBaseContext());

        SCUILayout layout = SCUIRepository.getInstance().getUiData().getLayoutsMap().get(layoutName);
        SCUILayout layoutCloned = (new Cloner()).deepClone(layout);
        // The cast needs the named layout to be a Table layout. The layout id from viewInfo also
        // keys the data sources and observers that removeLayoutRegister releases.
        currentView = (SCUIListView) layoutCloned.createView(this, viewInfo.getLayoutId());
        ((ViewGroup) findViewById(R.id.fragment_container)).addView(currentView);

        timerCheckNewVersionApp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scui_pop_menu, menu);
        // Runs each time the options menu is created, after onCreate has set up the toolbar views
        // it fills.
        setToolbarTitle();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows the title and buttons of the layout's navigation bar; a layout without one hides the
     * action bar.
     */
    public void setToolbarTitle() {
        // Reads the layout kept in the repository, not the clone drawn on screen.
        SCUILayout layout = SCUIRepository.getInstance().getUiData().getLayoutsMap().get(layoutName);
        // A layout of another type leaves the toolbar as onCreate set it.
        if (layout instanceof SCUIListVM) {
            SCUINavigationBarVM navigationBarVM = ((SCUIListVM) layout).getNavigationBar();
            if (navigationBarVM != null) {
                // Can only hide the back arrow; showing it is left to
                // setDisplayShowHomeEnabledToolBar.
                if (navigationBarVM.isHideBackButton()) {
                    showHomeInToolbar(false);
                }
                if (!StringUtil.isNullOrEmpty(navigationBarVM.getTitle())) {
                    SCUINavigationBarStyle.setTitleNavigationBar(navigationBarVM.getTitle(), toolbarTitle);
                }
                navigationBarView.createMenuItemsTollBar(navigationBarVM, getResources(), leftCustomViewNavigationBar, rightCustomViewNavigationBar, toolbarTitle);
            } else {
                getSupportActionBar().hide();
            }
        }
    }

    public void setDisplayShowHomeEnabledToolBar() {
        showHomeInToolbar(MatrNavigationStack.canBackLayout());
    }

    private void showHomeInToolbar(boolean isEnable) {
        getSupportActionBar().setHomeButtonEnabled(isEnable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(isEnable);
        getSupportActionBar().setDisplayShowHomeEnabled(isEnable);
    }

    /**
     * The toolbar's back arrow goes back like the device's back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * As in SCUIActivityMenu: going back only posts the destroy lifecycle, whose pop service
     * finishes this activity; super.onBackPressed is never called.
     */
    @Override
    public void onBackPressed() {
        // When outStack reports true, every rule timer is stopped before leaving.
        if (MatrNavigationStack.outStack()) {
            SCTimerManager.getInstance().removeAllTimers();
        }

        // When canBackLayout is false, the back key stops here and the activity stays open.
        if (MatrNavigationStack.canBackLayout()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The observer is called off the main thread.
                    MatrApp.getObserver().matrLifeCycle(new Object[]{null, Enums.LifeCycle.onDestroy});
                }
            }).start();
        }
    }

    /**
     * With no pop or dismiss callback set, destroying this activity ends the whole flow, as in
     * SCUIActivityMenu.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewInfo == null) {
            // Only handed a notification tap on to the launcher: no screen of the app to end.
            return;
        }
        final AppCompatActivity activity = this;
        MatrNavigationStack.removeActivityForStack(MatrNavigationStack.getCurrentStack(), this);
        // The receiver is unregistered here on the main thread. The rest of the shutdown (initial
        // experience, layout release, finishing the stack) runs on a new thread.
        if (iPopNavigate == null && iDismissNavigate == null) {
            unregisterReceiver(m_timeChangedReceiver);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MatrApp.getObserver().matrInitialExperience(new Object[]{null, Enums.LifeCycle.onInitialExperience, activity});
                    MatrNavigationStack.removeActivityForStack(MatrNavigationStack.getCurrentStack(), activity);
                    removeLayoutRegister();
                    MatrNavigationStack.getInstance().finish();
                }
            }).start();
        } else {
            // The same callbacks as in onResume, followed by release of the receiver and the
            // layout's registrations.
            if (iNavigate != null) {
                iNavigate.activityLoaded();
            }
            if (iPopNavigate != null) {
                iPopNavigate.activityFinished();
            }
            if (iDismissNavigate != null) {
                iDismissNavigate.activityFinished();
            }
            removeRegister();
        }
    }

    /**
     * Android throws IllegalArgumentException when a receiver that is not registered is
     * unregistered. This must therefore run at most once per instance; onDestroy calls it on only
     * one branch.
     */
    public void removeRegister() {
        unregisterReceiver(m_timeChangedReceiver);
        removeLayoutRegister();
    }

    /**
     * Releases the layout's data sources and observers; the receiver stays with removeRegister,
     * which must run on the main thread.
     */
    private void removeLayoutRegister() {
        // A screen that never received its view info registered nothing for a layout.
        if (viewInfo != null) {
            MatrLoadingIndicator.getInstance().cancelLoadingActivity();
            SCDataSourceRepository.getInstance().removeDataSourceForLayout(viewInfo.getLayoutId());
            MatrApp.removeObserverForLayout(viewInfo.getLayoutId());
        }
    }

    /**
     * A tap on a push notification (MatrMessagingService.showNotification) brings this screen back
     * with the notification's data as extras; the next rule run with one parameter receives it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        RuleHelper.getInstance().setNotificationFromIntent(intent);
    }

    @Override
    public void onPause() {
        // mSensorManager is set only outside standalone mode, so every use of it sits behind the
        // same check.
        if (!Configuration.isStandaLoneMode()) {
            mSensorManager.unregisterListener(mShakeDetector);
        }
        super.onPause();
    }

    /**
     * Becomes the current activity while the current stack holds it, then calls the navigation
     * callbacks on every resume, as SCUIActivityMenu does.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!Configuration.isStandaLoneMode()) {
            mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        }
        MatrNavigationStack.getInstance();
        // An activity missing from the current stack never becomes the current activity.
        if (MatrNavigationStack.stackContainActivity(MatrNavigationStack.getCurrentStack(), this)) {
            MatrCurrentActivity.setActivity(this);
        }

        if (iNavigate != null) {
            iNavigate.activityLoaded();
        }
        if (iPopNavigate != null) {
            iPopNavigate.activityFinished();
        }
        if (iDismissNavigate != null) {
            iDismissNavigate.activityFinished();
        }

        MatrLoadingIndicator.getInstance().dismissLoadingActivity();
        MatrApp.getObserver().matrActivityOnResume();
    }

    public static void setiNavigate(INavigate iNavigate) {
        SCUIActivity.iNavigate = iNavigate;
    }

    public static void setiPopNavigate(INavigate iPopNavigate) {
        SCUIActivity.iPopNavigate = iPopNavigate;
    }

    public static void setiDismissNavigate(INavigate iDismissNavigate) {
        SCUIActivity.iDismissNavigate = iDismissNavigate;
    }

    public static void setiShare(IShare iShare) {
        SCUIActivity.iShare = iShare;
    }

    public String getLayoutName() {
        return layoutName;
    }

    @Override
    public SCUIListView getCurrentView() {
        return currentView;
    }

    /**
     * A table screen shows one layout, so all three lists hold just its name.
     */
    @Override
    public List<String> getLayoutOnCreate() {
        return getLayoutNames();
    }

    @Override
    public List<String> getLayoutOnResume() {
        return getLayoutNames();
    }

    @Override
    public List<String> getLayoutOnDestroy() {
        return getLayoutNames();
    }

    /**
     * Builds a new list on every call; the list is empty when viewInfo is null.
     */
    private List<String> getLayoutNames() {
        List<String> layoutsNames = new ArrayList<>();
        if (viewInfo != null) {
            layoutsNames.add(viewInfo.getLayout());
        }
        return layoutsNames;
    }

    /**
     * Request code SCUIShareView.REQUEST_SHARE is the share chooser; other failed results show an
     * error alert and end the share action, as in SCUIActivityMenu.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches need iShare to have been set through setiShare.
        if (requestCode == SCUIShareView.REQUEST_SHARE) {
            iShare.finish();
        } else if (resultCode != RESULT_OK) {
            Intent intent = new Intent(this, SCUIAlertActivity.class);
            intent.putExtra("title", "Error Share Action");
            intent.putExtra("message", StringUtil.applyNewLine("The share action could not be completed, please try again"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            iShare.finish();
        }
    }

    private final BroadcastReceiver m_timeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any of the four actions refreshes the stored locale date from the default time
            // zone's display name, for example after the device moves to another zone, and then
            // notifies matrUIChange.
            if (Intent.ACTION_TIME_CHANGED.equals(action)
                    || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                    || Intent.ACTION_LOCALE_CHANGED.equals(action)
                    || Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
                MatrUtils.setLocaleDate(Calendar.getInstance().getTimeZone().getDisplayName());
                MatrApp.getObserver().matrUIChange();
            }
        }
    };

    private void registerChangeTimeZone() {
        this.filter.addAction(Intent.ACTION_TIME_CHANGED);
        this.filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        this.filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        this.filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        // Registered once per instance, from onCreate; both branches of onDestroy unregister it
        // exactly once.
        registerReceiver(m_timeChangedReceiver, this.filter);
    }

    public void handleShakeEvent(int count) {
        if (!Configuration.isStandaLoneMode()) {
            menuOptionsShake.showActionsShake(this, openFromCode);
        }
    }

    /**
     * Same rules as SCUIActivityMenu: the tutorial shows at most once per app load.
     */
    public void showTutorialAndShakeGesture() {
        if (!Configuration.isStandaLoneMode()) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mShakeDetector.setOnShakeListener(new SCUIShakeDetector.OnShakeListener() {
                @Override
                public void onShake(int count) {
                    handleShakeEvent(count);
                }
            });
            // Opened from code, the tutorial shows whenever the app has not been loaded yet.
            // Otherwise, the stored tutorial flag must also be unset and no alert may be showing.
            // Either way the app is then marked as loaded, so later screens skip the tutorial.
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

    /**
     * Standalone mode only: checks for a new app model every matr_timer_timeout_min units of
     * Timer.TIMER_MILLISECONDS while the app is in the foreground and online.
     */
    private void timerCheckNewVersionApp() {
        if (Configuration.isStandaLoneMode()) {
            // Parsed with Integer.parseInt, so a missing or non-numeric property throws
            // NumberFormatException here. For example, "5" gives a period of 5 *
            // Timer.TIMER_MILLISECONDS.
            Timer timer = new Timer(Integer.parseInt(Configuration.getProperty("matr_timer_timeout_min")) * Timer.TIMER_MILLISECONDS, new Runnable() {
                @Override
                public void run() {
                    // Skips this tick while the app is in the background.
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
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read. An empty result array, as on a cancelled request,
        // notifies nothing.
        if (requestCode == PermissionActivity.REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MatrApp.getObserver().matrUIPermission();
            }
        }
    }
}
