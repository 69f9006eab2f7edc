/*
 * Holds the background colour, text colour and background image of one button state. Each getter
 * replaces a null or empty value with a default and stores it back in the field.
 */
package com.calsavio.matrui.styles;

import com.calsavio.matrutil.StringUtil;

public class SCUIButtonState {

    private String backgroundColor;
    private String textColor;
    private String backgroundImage;

    public String getBackgroundColor() {
        // After this write-back, later calls return the stored default. Setting null or "" brings
        // the default back on the next get.
        if (StringUtil.isNullOrEmpty(this.backgroundColor)) {
            this.backgroundColor = "#ffffff";
        }
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getTextColor() {
        if (StringUtil.isNullOrEmpty(this.textColor)) {
            this.textColor = "#2a2a2a";
        }
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getBackgroundImage() {
        // Null is normalised to "", so callers never receive null.
        if (StringUtil.isNullOrEmpty(this.backgroundImage)) {
            this.backgroundImage = "";
        }
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }
}
