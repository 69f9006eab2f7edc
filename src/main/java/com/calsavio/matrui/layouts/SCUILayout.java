package com.calsavio.matrui.layouts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.calsavio.matrui.containers.SCUIContainerVM;
import com.calsavio.matrui.model.Datasource;

import java.util.List;

/**
 * Base of the screens: Jackson picks "Table" or "CrossMenu" from the "type" property; these
 * annotations replace the container ones inherited from SCUIContainerVM. Style, events and the data
 * source item come from the container base. A layout kept in the repository is never drawn
 * directly: each screen draws a deep clone.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        // These names are matched against "type" in the JSON; a layout of any other type fails to
        // deserialize.
        @JsonSubTypes.Type(value = SCUIListVM.class, name = "Table"),
        @JsonSubTypes.Type(value = SCUICrossMenuVM.class, name = "CrossMenu")
})
public abstract class SCUILayout extends SCUIContainerVM {

    private String name;
    /**
     * Key of the layout's data sources in SCDataSourceRepository; set when the view is created.
     */
    private String layoutId;
    /**
     * Null for a static layout, which then accepts no bindings.
     */
    private List<Datasource> datasources;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public List<Datasource> getDatasources() {
        return datasources;
    }

    // Null makes the layout static, as described on the field.
    public void setDatasources(List<Datasource> datasources) {
        this.datasources = datasources;
    }
}
