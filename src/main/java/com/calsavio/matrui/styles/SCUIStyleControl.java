package com.calsavio.matrui.styles;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.calsavio.matrutil.StringUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Style of a container, layout or element, read from its "styleControl" JSON object. The bindings
 * observe it; after changing values in code, {@link #notifyChangeUI()} makes them redraw.
 * <p>
 * Values that callers use without a null check read back as defaults when they are null or
 * empty, and the getter stores the default, as in SCUIButtonState.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SCUIStyleControl extends BaseObservable {

    // Background and text

    /**
     * Background colour; transparent white by default.
     */
    private String backgroundColor;

    /**
     * Background of a pressed container whose selected state keeps the default white.
     */
    private String backgroundColorSelected;

    /**
     * URL of the background image.
     */
    private String backgroundImage;

    /**
     * Scaling of the background image: ASPECTFIT, ASPECTFILL, SCALETOFILL, LEFT, RIGHT or CENTER.
     */
    private String mode;

    /**
     * Opacity from 0 to 1; opaque by default.
     */
    private float alpha = 1f;

    /**
     * Text colour; black by default.
     */
    private String textColor;

    /**
     * Font size; the bindings convert it with MatrUtils.convertPixelsToSp.
     */
    private float fontSize = 14f;

    /**
     * Asset font name or a list of system families.
     */
    private String fontFamily;

    /**
     * LEFT, CENTER or RIGHT.
     */
    private String textAlignment;

    // Spacing and size

    /**
     * Paddings in dp.
     */
    private int paddingTop;

    private int paddingBottom;

    private int paddingLeft;

    private int paddingRight;

    /**
     * Margins in dp.
     */
    private int marginTop;

    private int marginBottom;

    private int marginLeft;

    private int marginRight;

    /**
     * Fixed width in dp; 0 leaves it to wpercentage or the parent.
     */
    private int width;

    /**
     * Fixed height in dp; 0 leaves it to hpercentage or the content.
     */
    private int height;

    /**
     * Width as a percentage (0 to 100) of the parent.
     */
    private int wpercentage;

    /**
     * Height as a percentage (0 to 100) of the parent.
     */
    private int hpercentage;

    /**
     * Alignment of the element in its parent: START, CENTER or END.
     */
    private String selfAlignment;

    /**
     * Alignment of a container's children: START, CENTER or END.
     */
    private String contentAlignment;

    // Border and button states

    /**
     * Border; an empty one (no border) by default.
     */
    private SCUIBorderStyle borderStyle;

    /**
     * Colours and image of a button at rest.
     */
    private SCUIButtonState normalState;

    /**
     * Colours and image of a pressed button or container.
     */
    private SCUIButtonState selectedState;

    // Text field

    /**
     * Keyboard of a text field, one of the KEYBOARD_ names of SCUIElementStyle; empty for text.
     */
    private String keyboardType;

    /**
     * Whether a text field hides its text.
     */
    private boolean passwordEntry;

    // Switch, checkbox and navigation bar button

    /**
     * Tint of the switch track or of the stepper buttons.
     */
    private String tintColor;

    /**
     * Tint of the switch thumb.
     */
    private String thumbTintColor;

    /**
     * Image of a checked checkbox.
     */
    private String imageOnURL;

    /**
     * Image of an unchecked checkbox.
     */
    private String imageOffURL;

    /**
     * Icon that replaces the text of a navigation bar button.
     */
    private String iconURL;

    // Map view

    /**
     * Map type of a map view.
     */
    private String mapType;

    /**
     * Whether the map shows the user's location.
     */
    private boolean showUserLocation;

    /**
     * Whether the map takes gestures; on by default.
     */
    private boolean userInteractionEnabled = true;

    /**
     * Whether the map zooms by gestures; on by default.
     */
    private boolean zoomEnabled = true;

    /**
     * Whether the map shows its compass; on by default.
     */
    private boolean compassEnabled = true;

    /**
     * Text colour of the marker title; black by default.
     */
    private String titleColor;

    /**
     * Font size of the marker title.
     */
    private float titleFontSize = 14f;

    /**
     * Font of the marker title.
     */
    private String titleFontFamily;

    /**
     * Text colour of the marker description; black by default.
     */
    private String descriptionColor;

    /**
     * Font size of the marker description.
     */
    private float descriptionFontSize = 14f;

    /**
     * Font of the marker description.
     */
    private String descriptionFontFamily;

    // Cross menu

    /**
     * Header text colour.
     */
    private String headerColor;

    /**
     * Header font size; 0 keeps the size of the layout.
     */
    private float headerFontSize;

    /**
     * Header font.
     */
    private String headerFontFamily;

    /**
     * Header alignment: LEFT, CENTER or RIGHT.
     */
    private String headerTextAlignment;

    /**
     * Colour of the line under the header.
     */
    private String headerLineColor;

    /**
     * Font size of the line under the header; 0 keeps the size of the layout.
     */
    private float headerLineFontSize;

    /**
     * Font of the line under the header.
     */
    private String headerLineFontFamily;

    /**
     * Alignment of the line under the header.
     */
    private String headerLineTextAlignment;

    /**
     * Background of the menu header.
     */
    private String headerBkgColor;

    /**
     * Background of the menu.
     */
    private String menuBkgColor;

    /**
     * Text colour of the menu items; black by default.
     */
    private String menuItemColor;

    /**
     * Text colour of the selected menu item; black by default.
     */
    private String selectedMenuItemColor;

    /**
     * #00FFFFFF is ARGB with alpha 00, so a style without a background draws nothing over what
     * lies beneath the view.
     */
    @Bindable
    public String getBackgroundColor() {
        // Once read, the field is never null or empty again. A later setBackgroundColor(null)
        // holds only until the next read.
        if (StringUtil.isNullOrEmpty(this.backgroundColor)) {
            this.backgroundColor = "#00FFFFFF";
        }
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * No default: this reads null when the model gives none, so callers check it before use.
     */
    public String getBackgroundColorSelected() {
        return backgroundColorSelected;
    }

    public void setBackgroundColorSelected(String backgroundColorSelected) {
        this.backgroundColorSelected = backgroundColorSelected;
    }

    /**
     * Null when the model gives no image; the getter gives it no default.
     */
    @Bindable
    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    /**
     * Null when unset; none of the listed modes is assumed here.
     */
    @Bindable
    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Kept as given. Nothing holds it to the 0 to 1 range.
     */
    @Bindable
    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * #000000 is opaque black in RRGGBB form.
     */
    @Bindable
    public String getTextColor() {
        if (StringUtil.isNullOrEmpty(this.textColor)) {
            this.textColor = "#000000";
        }
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    /**
     * Stays 14 when the JSON object has no fontSize key, since Jackson leaves the initialised
     * field as it is.
     */
    @Bindable
    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    @Bindable
    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    @Bindable
    public String getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(String textAlignment) {
        this.textAlignment = textAlignment;
    }

    @Bindable
    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    @Bindable
    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    @Bindable
    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    @Bindable
    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    /**
     * 0 is the default and means no fixed width.
     */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 0 is the default and means no fixed height.
     */
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Kept as given. Nothing holds it to the 0 to 100 range.
     */
    public int getWpercentage() {
        return wpercentage;
    }

    public void setWpercentage(int wpercentage) {
        this.wpercentage = wpercentage;
    }

    public int getHpercentage() {
        return hpercentage;
    }

    public void setHpercentage(int hpercentage) {
        this.hpercentage = hpercentage;
    }

    @Bindable
    public String getSelfAlignment() {
        return selfAlignment;
    }

    public void setSelfAlignment(String selfAlignment) {
        this.selfAlignment = selfAlignment;
    }

    /**
     * Null when unset; none of START, CENTER or END is assumed here.
     */
    @Bindable
    public String getContentAlignment() {
        return contentAlignment;
    }

    public void setContentAlignment(String contentAlignment) {
        this.contentAlignment = contentAlignment;
    }

    /**
     * Never returns null. The held object itself is returned, so callers edit this style's border
     * in place. After setBorderStyle(null), the next read gives a fresh empty border.
     */
    public SCUIBorderStyle getBorderStyle() {
        if (this.borderStyle == null) {
            this.borderStyle = new SCUIBorderStyle();
        }
        return borderStyle;
    }

    public void setBorderStyle(SCUIBorderStyle borderStyle) {
        this.borderStyle = borderStyle;
    }

    /**
     * Never returns null. The normal and selected states are separate objects, each created on its
     * first read.
     */
    public SCUIButtonState getNormalState() {
        if (this.normalState == null) {
            this.normalState = new SCUIButtonState();
        }
        return normalState;
    }

    public void setNormalState(SCUIButtonState normalState) {
        this.normalState = normalState;
    }

    public SCUIButtonState getSelectedState() {
        if (this.selectedState == null) {
            this.selectedState = new SCUIButtonState();
        }
        return selectedState;
    }

    public void setSelectedState(SCUIButtonState selectedState) {
        this.selectedState = selectedState;
    }

    /**
     * Never returns null: null becomes the empty string, which stands for a plain text keyboard.
     */
    @Bindable
    public String getKeyboardType() {
        if (StringUtil.isNullOrEmpty(this.keyboardType)) {
            this.keyboardType = "";
        }
        return keyboardType;
    }

    public void setKeyboardType(String keyboardType) {
        this.keyboardType = keyboardType;
    }

    /**
     * False unless the model sets it.
     */
    @Bindable
    public boolean isPasswordEntry() {
        return passwordEntry;
    }

    public void setPasswordEntry(boolean passwordEntry) {
        this.passwordEntry = passwordEntry;
    }

    /**
     * Black when the model gives none, since the stepper binding parses it unchecked.
     */
    @Bindable
    public String getTintColor() {
        if (StringUtil.isNullOrEmpty(this.tintColor)) {
            this.tintColor = "#000000";
        }
        return tintColor;
    }

    public void setTintColor(String tintColor) {
        this.tintColor = tintColor;
    }

    /**
     * No default, unlike tintColor: null when unset.
     */
    public String getThumbTintColor() {
        return thumbTintColor;
    }

    public void setThumbTintColor(String thumbTintColor) {
        this.thumbTintColor = thumbTintColor;
    }

    public String getImageOnURL() {
        return imageOnURL;
    }

    public void setImageOnURL(String imageOnURL) {
        this.imageOnURL = imageOnURL;
    }

    public String getImageOffURL() {
        return imageOffURL;
    }

    public void setImageOffURL(String imageOffURL) {
        this.imageOffURL = imageOffURL;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    /**
     * Null when unset; no map type is assumed here.
     */
    public String getMapType() {
        return mapType;
    }

    public void setMapType(String mapType) {
        this.mapType = mapType;
    }

    /**
     * Starts false, unlike the three map switches below.
     */
    public boolean isShowUserLocation() {
        return showUserLocation;
    }

    public void setShowUserLocation(boolean showUserLocation) {
        this.showUserLocation = showUserLocation;
    }

    /**
     * The three map switches start true, so an object without the key keeps them on. Only an
     * explicit false turns one off.
     */
    public boolean isUserInteractionEnabled() {
        return userInteractionEnabled;
    }

    public void setUserInteractionEnabled(boolean userInteractionEnabled) {
        this.userInteractionEnabled = userInteractionEnabled;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassEnabled(boolean compassEnabled) {
        this.compassEnabled = compassEnabled;
    }

    /**
     * The marker title and description colours fall back to black, as textColor does.
     */
    public String getTitleColor() {
        if (StringUtil.isNullOrEmpty(this.titleColor)) {
            this.titleColor = "#000000";
        }
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * 14 unless the model gives another size; headerFontSize, by contrast, starts at 0.
     */
    public float getTitleFontSize() {
        return titleFontSize;
    }

    public void setTitleFontSize(float titleFontSize) {
        this.titleFontSize = titleFontSize;
    }

    /**
     * Null when unset, like the description font.
     */
    public String getTitleFontFamily() {
        return titleFontFamily;
    }

    public void setTitleFontFamily(String titleFontFamily) {
        this.titleFontFamily = titleFontFamily;
    }

    public String getDescriptionColor() {
        if (StringUtil.isNullOrEmpty(this.descriptionColor)) {
            this.descriptionColor = "#000000";
        }
        return descriptionColor;
    }

    public void setDescriptionColor(String descriptionColor) {
        this.descriptionColor = descriptionColor;
    }

    public float getDescriptionFontSize() {
        return descriptionFontSize;
    }

    public void setDescriptionFontSize(float descriptionFontSize) {
        this.descriptionFontSize = descriptionFontSize;
    }

    public String getDescriptionFontFamily() {
        return descriptionFontFamily;
    }

    public void setDescriptionFontFamily(String descriptionFontFamily) {
        this.descriptionFontFamily = descriptionFontFamily;
    }

    /**
     * The header and menu background colours, fonts and alignments have no default and read null
     * when unset.
     */
    public String getHeaderColor() {
        return headerColor;
    }

    public void setHeaderColor(String headerColor) {
        this.headerColor = headerColor;
    }

    public float getHeaderFontSize() {
        return headerFontSize;
    }

    public void setHeaderFontSize(float headerFontSize) {
        this.headerFontSize = headerFontSize;
    }

    public String getHeaderFontFamily() {
        return headerFontFamily;
    }

    public void setHeaderFontFamily(String headerFontFamily) {
        this.headerFontFamily = headerFontFamily;
    }

    public String getHeaderTextAlignment() {
        return headerTextAlignment;
    }

    public void setHeaderTextAlignment(String headerTextAlignment) {
        this.headerTextAlignment = headerTextAlignment;
    }

    public String getHeaderLineColor() {
        return headerLineColor;
    }

    public void setHeaderLineColor(String headerLineColor) {
        this.headerLineColor = headerLineColor;
    }

    public float getHeaderLineFontSize() {
        return headerLineFontSize;
    }

    public void setHeaderLineFontSize(float headerLineFontSize) {
        this.headerLineFontSize = headerLineFontSize;
    }

    public String getHeaderLineFontFamily() {
        return headerLineFontFamily;
    }

    public void setHeaderLineFontFamily(String headerLineFontFamily) {
        this.headerLineFontFamily = headerLineFontFamily;
    }

    public String getHeaderLineTextAlignment() {
        return headerLineTextAlignment;
    }

    public void setHeaderLineTextAlignment(String headerLineTextAlignment) {
        this.headerLineTextAlignment = headerLineTextAlignment;
    }

    public String getHeaderBkgColor() {
        return headerBkgColor;
    }

    public void setHeaderBkgColor(String headerBkgColor) {
        this.headerBkgColor = headerBkgColor;
    }

    public String getMenuBkgColor() {
        return menuBkgColor;
    }

    public void setMenuBkgColor(String menuBkgColor) {
        this.menuBkgColor = menuBkgColor;
    }

    /**
     * Both item colours fall back to black. Unless the model sets them, a selected item shows the
     * same colour as the others.
     */
    public String getMenuItemColor() {
        if (StringUtil.isNullOrEmpty(this.menuItemColor)) {
            this.menuItemColor = "#000000";
        }
        return menuItemColor;
    }

    public void setMenuItemColor(String menuItemColor) {
        this.menuItemColor = menuItemColor;
    }

    public String getSelectedMenuItemColor() {
        if (StringUtil.isNullOrEmpty(this.selectedMenuItemColor)) {
            this.selectedMenuItemColor = "#000000";
        }
        return selectedMenuItemColor;
    }

    public void setSelectedMenuItemColor(String selectedMenuItemColor) {
        this.selectedMenuItemColor = selectedMenuItemColor;
    }

    /**
     * Tells the bindings that every value may have changed, so they apply them again.
     */
    public void notifyChangeUI() {
        // Raises a change for every property, so the bindings read getters both with and without
        // @Bindable again.
        notifyChange();
    }
}
