package com.calsavio.matrui.styles;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calsavio.matrui.SCUIRepository;
import com.calsavio.matrutil.StringUtil;

/**
 * App-wide style of the navigation bar, read from "navigationBarStyle" of the ui model: bar
 * colour, tint (title, icons and text buttons), title font size and family. Empty values and a
 * font size of 0 leave the theme's look.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SCUINavigationBarStyle {

    private String tintColor;
    private float fontSize;
    private String fontFamily;
    private String backgroundColor;

    public String getTintColor() {
        return tintColor;
    }

    public void setTintColor(String tintColor) {
        this.tintColor = tintColor;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Shows the title and applies the repository's navigation bar style, if any, to the bar, its
     * title and the navigation icon it has at this moment.
     */
    public static void applyAppearanceToNavigationBar(Toolbar toolbar, ActionBar actionBar, TextView titleView, String title, Context context) {
        // The title is set even when no style exists, before the early return below.
        setTitleNavigationBar(title, titleView);

        // getUiData must not return null here.
        SCUINavigationBarStyle style = SCUIRepository.getInstance().getUiData().getNavigationBarStyle();
        if (style == null) {
            return;
        }
        // Color.parseColor throws IllegalArgumentException for a value it cannot read, so a
        // malformed colour fails here.
        if (!StringUtil.isNullOrEmpty(style.getBackgroundColor())) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(style.getBackgroundColor())));
        }
        if (!StringUtil.isNullOrEmpty(style.getTintColor())) {
            int tint = Color.parseColor(style.getTintColor());
            titleView.setTextColor(tint);
            // Only the icon present at this moment is tinted; an icon set later keeps its own
            // colour.
            if (toolbar.getNavigationIcon() != null) {
                toolbar.getNavigationIcon().setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
            }
        }
        // 0 is also what an absent key gives, so it means the theme size. setTextSize reads the
        // value as sp.
        if (style.getFontSize() != 0) {
            titleView.setTextSize(style.getFontSize());
        }
        if (!StringUtil.isNullOrEmpty(style.getFontFamily())) {
            // The font is applied only to the title, not to other bar items.
            titleView.setTypeface(SCUIElementStyle.setFont(style.getFontFamily(), context));
        }
    }

    public static void setTitleNavigationBar(String title, TextView titleView) {
        titleView.setText(title);
    }
}
