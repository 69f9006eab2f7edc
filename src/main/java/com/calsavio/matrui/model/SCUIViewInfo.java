package com.calsavio.matrui.model;

import java.io.Serializable;

/**
 * Names one shown layout: its layout name, the id under which its data sources are stored and the
 * name of the data source bound to it. Serializable, because it travels in Intent extras and
 * fragment arguments.
 */
public class SCUIViewInfo implements Serializable {

    private String layout;
    /**
     * Key under which this layout's data sources are stored; separate from the layout name.
     */
    private String layoutId;
    private String dataSourceName;

    /**
     * The data source name may be null for a layout opened without bound data.
     */
    public SCUIViewInfo(String layout, String layoutId, String dataSourceName) {
        // The fields are set only here, so an instance never changes after creation.
        this.layout = layout;
        this.layoutId = layoutId;
        this.dataSourceName = dataSourceName;
    }

    public String getLayout() {
        return layout;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }
}
