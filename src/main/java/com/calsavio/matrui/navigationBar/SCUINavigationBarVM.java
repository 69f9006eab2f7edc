/*
 * Holds the navigation bar description that Jackson fills from a JSON payload: a title, a
 * back-button flag and left and right button lists, with unknown JSON properties ignored rather
 * than failing deserialization.
 */
package com.calsavio.matrui.navigationBar;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calsavio.matrui.views.SCUIButtonVM;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SCUINavigationBarVM {

    /**
     * May be null; the view only writes the title when it is non-empty.
     */
    private String title;
    /**
     * Stays false when the payload omits the property, since only present properties reach the
     * setter.
     */
    private boolean hideBackButton = false;
    /**
     * Either list may stay null when absent from the payload; createButtons then adds no buttons.
     */
    private List<SCUIButtonVM> rightButtons;
    private List<SCUIButtonVM> leftButtons;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isHideBackButton() {
        return hideBackButton;
    }

    public void setHideBackButton(boolean hideBackButton) {
        this.hideBackButton = hideBackButton;
    }

    public List<SCUIButtonVM> getRightButtons() {
        return rightButtons;
    }

    public void setRightButtons(List<SCUIButtonVM> rightButtons) {
        this.rightButtons = rightButtons;
    }

    public List<SCUIButtonVM> getLeftButtons() {
        return leftButtons;
    }

    public void setLeftButtons(List<SCUIButtonVM> leftButtons) {
        this.leftButtons = leftButtons;
    }
}
