/*
 * Starts the screens described by the UI data held in SCUIRepository. initUi(boolean) records
 * whether the UI was opened from code and, before any activity is loaded, reports onCreate for the
 * main layout. The layout-name overloads mark the layout as loaded, build SCUIViewInfo entries and
 * pass them to loadActivity. loadActivity starts SCUIActivity for list layouts or SCUIActivityMenu
 * for cross menus, passing data through intent extras. Two static fields are shared by every
 * instance: openFromCode, copied into each intent, and the layoutId counter, which numbers each
 * view info and keys the data sources registered for it.
 */
package com.calsavio.matrui;

import android.content.Context;
import android.content.Intent;

import com.calsavio.matrdatasource.ISCDataSource;
import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrui.activities.SCUIActivity;
import com.calsavio.matrui.activities.SCUIActivityMenu;
import com.calsavio.matrui.layouts.SCUICrossMenuVM;
import com.calsavio.matrui.layouts.SCUILayout;
import com.calsavio.matrui.layouts.SCUIListVM;
import com.calsavio.matrui.model.Datasource;
import com.calsavio.matrui.model.SCUICrossMenuItem;
import com.calsavio.matrui.model.SCUIViewInfo;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.INavigate;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrCurrentActivity;
import com.calsavio.matrutil.MatrException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Facade for UI
 */
public class SCUIMain {

    /**
     * Static, so the value set by the latest initUi(boolean) call is what every later loadActivity
     * puts into the intent, whichever SCUIMain instance calls it.
     */
    private static boolean openFromCode;

    /**
     * Static counter that only grows for the life of the process. Its current value is also the
     * key under which addDataSource registers data sources.
     */
    private static int layoutId;

    public SCUIMain() {
    }

    /**
     * The context, navigator and flags are ignored, and this overload always behaves as
     * initUi(false).
     */
    public void initUi(Context pContext, INavigate iNavigate, Integer... pFlags) throws MatrException.MatrNavigateException {
        boolean openFromCode = false;
        initUi(openFromCode);
    }

    /**
     * Precondition: SCUIRepository must already hold UI data, because getUiData() is dereferenced
     * directly below.
     */
    public void initUi(boolean openFromCode) throws MatrException.MatrNavigateException {
        if (openFromCode) {
            SCUIMain.openFromCode = true;
        } else {
            SCUIMain.openFromCode = false;
        }

        // The main layout is chosen by its position in the layouts list, not by name.
        int mainLayoutIndex = SCUIRepository.getInstance().getUiData().getMainLayout();

        // The size check runs after the index is read but before get(mainLayoutIndex), so an empty
        // list gives a navigation exception instead of an index error.
        if (SCUIRepository.getInstance().getUiData().getLayouts().size() == 0) {
            throw new MatrException.MatrNavigateException("A main layout has not been provided.");
        }

        SCUILayout firstLayout = SCUIRepository.getInstance().getUiData().getLayouts().get(mainLayoutIndex);

        // The lifecycle event fires only on the very first start. Once the other initUi overloads
        // have added a name to the loaded activities, this call no longer notifies the observer.
        if (MatrCurrentActivity.getActivitiesLoaded().size() == 0) {
            MatrApp.getObserver().matrLifeCycle(new Object[]{firstLayout.getName(), Enums.LifeCycle.onCreate});
        }
    }

    /**
     * Builds the view infos for a named layout and starts its screen. A list layout gets one info,
     * and a cross menu gets one per item, each with a fresh id. For example, a three-item menu on
     * the first run gets ids "1", "2" and "3". A name that is neither type is still added to the
     * loaded list, but no activity starts.
     */
    public void initUi(final String layoutName, Context context, INavigate iNavigate,
                       final String typeNavigation, Integer... flags) throws MatrException {


        // The name is recorded before the layout is looked up, so it counts as loaded even if
        // nothing is started.
        MatrCurrentActivity.getActivitiesLoaded().add(layoutName);
        Object apiLayout = SCUIRepository.getInstance().getUiData().getLayoutsMap().get(layoutName);
        List<SCUIViewInfo> layoutInfo = new ArrayList<>();
        if (apiLayout instanceof SCUIListVM) {
            SCUIViewInfo viewInfo = createLayoutIdAndDataStore(layoutName, null, null);
            layoutInfo.add(viewInfo);
        } else if (apiLayout instanceof SCUICrossMenuVM) {
            for (SCUICrossMenuItem item : ((SCUICrossMenuVM) apiLayout).getItems()) {
                Object subLayout = SCUIRepository.getInstance().getUiData().getLayoutsMap().get(item.getLayoutName());
                // Each item's data sources are registered under that item's own new id, not under
                // the menu's id.
                SCUIViewInfo viewInfo = createLayoutIdAndDataStore(item.getLayoutName(), null, null);
                layoutInfo.add(viewInfo);
            }
        }

        loadActivity(layoutName, layoutInfo, context, iNavigate, typeNavigation, flags);
    }

    /**
     * Variant for callers that already built their view infos, for example through
     * createLayoutIdAndDataStore. No ids or data sources are created here.
     */
    public void initUi(final String layoutName, List<SCUIViewInfo> layoutsInfo, Context context, INavigate iNavigate,
                       final String typeNavigation, Integer... flags)
            throws MatrException {

        MatrCurrentActivity.getActivitiesLoaded().add(layoutName);

        loadActivity(layoutName, layoutsInfo, context, iNavigate, typeNavigation, flags);

    }

    /**
     * The intent target is chosen from the runtime type of the stored layout, and the navigator is
     * handed over through a static setter on the chosen activity class before it starts.
     */
    private void loadActivity(final String layoutName, List<SCUIViewInfo> layoutsInfo, Context context,
                              INavigate iNavigate, final String typeNavigation, Integer... flags) throws MatrException {
        Object inMemoryLayout = SCUIRepository.getInstance().getUiData().getLayoutsMap().get(layoutName);

        if (inMemoryLayout instanceof SCUIListVM) {
            SCUIActivity.setiNavigate(iNavigate);
            Intent intent = new Intent(context, SCUIActivity.class);
            intent.putExtra("layoutName", layoutName);
            intent.putExtra("typeNavigation", typeNavigation);
            intent.putExtra("title", ((SCUIListVM) inMemoryLayout).getName());
            // Only the first view info is sent for a list screen, so layoutsInfo must hold at
            // least one entry or get(0) throws.
            intent.putExtra("viewsInfo", layoutsInfo.get(0));
            intent.putExtra("openFromCode", openFromCode);
            addFlags(intent, flags);
            context.startActivity(intent);
        } else if (inMemoryLayout instanceof SCUICrossMenuVM) {
            SCUIActivityMenu.setiNavigate(iNavigate);
            Intent intent = new Intent(context, SCUIActivityMenu.class);
            intent.putExtra("layoutName", layoutName);
            intent.putExtra("title", ((SCUICrossMenuVM) inMemoryLayout).getName());
            // The whole list is sent for a menu screen. The cast requires a Serializable list
            // implementation such as ArrayList.
            intent.putExtra("viewsInfo", (Serializable) layoutsInfo);
            intent.putExtra("openFromCode", openFromCode);
            addFlags(intent, flags);
            context.startActivity(intent);
        }
    }

    /**
     * Each flag is OR-ed into the intent's existing flags. Null or empty varargs leave the intent
     * unchanged.
     */
    private void addFlags(Intent intent, Integer... flags) {
        if (flags != null && flags.length > 0) {
            for (int flag : flags) {
                intent.addFlags(flag);
            }
        }
    }

    /**
     * Pre-increments the shared counter, so the first id handed out is "1". Registering the data
     * sources right after keeps them under that same id, because addDataSource reads the counter's
     * current value.
     */
    public SCUIViewInfo createLayoutIdAndDataStore(final String layoutName, final String dataSourceName, ISCDataSource iscDataSource) {
        int n = ++layoutId;

        SCUIViewInfo viewInfo = new SCUIViewInfo(layoutName, String.valueOf(n), dataSourceName);

        createDataSource(layoutName, dataSourceName, iscDataSource);

        return viewInfo;
    }

    /**
     * An explicitly given data source takes precedence and is the only one registered. Otherwise
     * every data source declared on the stored layout is registered. If the layout name is unknown
     * or the layout declares none, nothing is added.
     */
    private void createDataSource(String layoutName, String dataSourceName, ISCDataSource iscDataSource) {
        if (iscDataSource != null) {
            addDataSource(dataSourceName, iscDataSource);
        } else {
            if (SCUIRepository.getInstance().getUiData().getLayoutsMap().containsKey(layoutName)) {
                SCUILayout layout = SCUIRepository.getInstance().getUiData().getLayoutsMap().get(layoutName);
                if (layout.getDatasources() != null) {
                    addDataSource(layout.getDatasources());
                }
            }
        }
    }

    private void addDataSource(String dataSourceName, ISCDataSource iscDataSource) {
        SCDataSourceRepository.getInstance().addDataSourceForLayout(String.valueOf(layoutId), dataSourceName, iscDataSource);
    }

    /**
     * Each declared data source is fetched as a template by its varType and stored under its
     * declared name for the current id.
     */
    private void addDataSource(List<Datasource> datasources) {
        for (Datasource datasource : datasources) {
            ISCDataSource iscDataSource = SCDataSourceRepository.getInstance().getDataSourceTemplateCopy(datasource.getVarType());
            SCDataSourceRepository.getInstance().addDataSourceForLayout(String.valueOf(layoutId), datasource.getName(), iscDataSource);
        }
    }
}
