package com.calsavio.matrui.activities;

import com.calsavio.matrui.layouts.SCUIListView;

import java.util.List;

/**
 * A screen activity as the navigation services see it: the list view it shows now and the layout
 * names whose lifecycle events run on create, resume and destroy.
 */
public interface ISCUIView {

    /**
     * Null while no view has been created yet.
     */
    SCUIListView getCurrentView();

    /**
     * Layout names for the create lifecycle; the resume and destroy lists below follow the same
     * rule.
     */
    List<String> getLayoutOnCreate();

    List<String> getLayoutOnResume();

    List<String> getLayoutOnDestroy();
}
