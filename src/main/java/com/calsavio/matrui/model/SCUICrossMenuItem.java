package com.calsavio.matrui.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One entry of a cross menu: the layout it opens, the title shown in the drawer and an icon URL,
 * where the literal "undefined" means no icon.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SCUICrossMenuItem {

    /**
     * Name of the layout this entry opens.
     */
    private String layoutName;
    private String title;
    /**
     * A null check alone does not mean an icon is present, because "undefined" is also a no-icon
     * value.
     */
    private String icon;

    public String getLayoutName() {
        return layoutName;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
