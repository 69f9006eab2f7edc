package com.calsavio.matrrulerunner;

/**
 * The Class BR.
 */
public class BR {

    /** The _all. */
    public static final int _all = 0;

    /** The alpha. */
    public static final int alpha = 1;

    /** The background color. */
    public static final int backgroundColor = 2;

    /** The background image. */
    public static final int backgroundImage = 3;

    /** The border color. */
    public static final int borderColor = 4;

    /** The border width. */
    public static final int borderWidth = 5;

    /** The button vm. */
    public static final int buttonVM = 6;

    /** The checked. */
    public static final int checked = 7;

    /** The content alignment. */
    public static final int contentAlignment = 8;

    /** The corner radius. */
    public static final int cornerRadius = 9;

    /** The disabled. */
    public static final int disabled = 10;

    /** The element vm. */
    public static final int elementVM = 11;

    /** The font family. */
    public static final int fontFamily = 12;

    /** The font size. */
    public static final int fontSize = 13;

    /** The horizontal alignment. */
    public static final int horizontalAlignment = 14;

    /** The image url. */
    public static final int imageURL = 15;

    /** The keyboard type. */
    public static final int keyboardType = 16;

    /** The label vm. */
    public static final int labelVM = 17;

    /**
     * Values run consecutively from 0 with no gaps; each name maps to one fixed int id, so
     * renumbering or inserting one shifts every id after it and breaks any code holding the old
     * numbers.
     */
    public static final int mode = 18;

    public static final int paddingBottom = 19;

    public static final int paddingLeft = 20;

    public static final int paddingRight = 21;

    public static final int paddingTop = 22;

    public static final int passwordEntry = 23;

    public static final int placeholder = 24;

    public static final int selfAlignment = 25;

    public static final int stepperVM = 26;

    public static final int styleControl = 27;

    public static final int text = 28;

    public static final int textAlignment = 29;

    public static final int textColor = 30;

    public static final int textFieldVM = 31;

    public static final int tintColor = 32;

    /**
     * The spelling of this name is part of the identifier and is kept as written, so callers must
     * use it exactly.
     */
    public static final int toogleVM = 33;

    public static final int verticalAlignment = 34;
}
