package com.calsavio.matrui.styles;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Border of an element, read from the "borderStyle" object of a style control. The bindings
 * observe it and redraw the background when it reports a change.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SCUIBorderStyle extends BaseObservable {

    /**
     * Width of the stroke; 0 draws no border.
     */
    private int borderWidth;

    /**
     * Colour of the stroke as "#RRGGBB" or "#AARRGGBB"; without it no border is drawn.
     */
    private String borderColor;

    /**
     * Radius of the corners; 0 keeps them square.
     */
    private float cornerRadius;

    @Bindable
    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * SCUIRoundedImage draws this scaled by 2.5, so a width of 2 gives a 5-pixel stroke.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    @Bindable
    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    @Bindable
    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
}
