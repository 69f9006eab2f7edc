/*
 * Integer constants, one per property name. _all is 0, and the other names are numbered 1 to 34 in
 * alphabetical order, with no gaps or repeats.
 */
package com.calsavio.matrdatasource;

public class BR {
  /**
   * Zero stands apart from the named properties, which start at 1.
   */
  public static final int _all = 0;

  public static final int alpha = 1;

  public static final int backgroundColor = 2;

  public static final int backgroundImage = 3;

  public static final int borderColor = 4;

  public static final int borderWidth = 5;

  /**
   * Names ending in VM (buttonVM, elementVM, labelVM, stepperVM, textFieldVM, toogleVM) share one
   * numbering with the plain property names.
   */
  public static final int buttonVM = 6;

  public static final int checked = 7;

  public static final int contentAlignment = 8;

  public static final int cornerRadius = 9;

  public static final int disabled = 10;

  public static final int elementVM = 11;

  public static final int fontFamily = 12;

  public static final int fontSize = 13;

  public static final int horizontalAlignment = 14;

  public static final int imageURL = 15;

  public static final int keyboardType = 16;

  public static final int labelVM = 17;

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
   * The name toogleVM stands as spelled, and any lookup by name has to use this exact spelling.
   */
  public static final int toogleVM = 33;

  public static final int verticalAlignment = 34;
}
