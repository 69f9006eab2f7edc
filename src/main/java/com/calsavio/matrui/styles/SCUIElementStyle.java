package com.calsavio.matrui.styles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.VectorDrawable;
import android.text.InputType;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.BaseObservable;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDate;
import com.calsavio.matrui.views.SCUIButtonView;
import com.calsavio.matrutil.MatrUtils;
import com.calsavio.matrutil.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Estilos comunes a varios tipos de elementos
 * 
 */
public class SCUIElementStyle extends BaseObservable {
	
	public static final String DATE_FORMAT_SHORT = "SHORT";
	public static final String DATE_FORMAT_MEDIUM = "MEDIUM";
	public static final String DATE_FORMAT_LONG = "LONG";
	
	public static final String TIME_MODE = "TIME";
	public static final String DATE_MODE = "DATE";
	public static final String DATE_AND_TIME_MODE = "DATEANDTIME";
	
	public static String DATE_DEFAULT_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
	public static String DATE_DEFAULT_UTC = "GMT";
	public static String MIN_MAX_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

	/*
	 * KeyBoards
	 */
	public static final String KEYBOARD_NAMEPHONE = "NAMEPHONE";
	public static final String KEYBOARD_PHONE = "PHONE";
	public static final String KEYBOARD_NUMBER = "NUMBER";
	public static final String KEYBOARD_URL = "URL";
	public static final String KEYBOARD_NUMBERSANDPUNCTUATION = "NUMBERSANDPUNCTUATION";
	public static final String KEYBOARD_NO_KEYBOARD = "NO_KEYBOARD";
	public static final String KEYBOARD_NUMBER_SIGNED = "NUMBER_SIGNED";
	public static final String KEYBOARD_NUMBER_DECIMAL_SIGNED = "NUMBER_DECIMAL_SIGNED";
	public static final String KEYBOARD_ASCII = "ASCII";

	
	public void setMargins(LinearLayout linearLayout, SCUIStyleControl style, LinearLayout.LayoutParams params) {

		// Order is left, top, right, bottom, matching LayoutParams.setMargins.
		float options[] = new float[4];
		if (style != null) {
			options[0] = style.getMarginLeft();
			options[1] = style.getMarginTop();
			options[2] = style.getMarginRight();
			options[3] = style.getMarginBottom();

			float MarginLeft;
			float MarginTop;
			float MarginRight;
			float MarginBottom;

			
			linearLayout.getContext().getResources();
			
			MarginLeft = MatrUtils.convertDpToPixelWithFactor(options[0]);
			MarginTop = MatrUtils.convertDpToPixelWithFactor(options[1]);
			MarginRight = MatrUtils.convertDpToPixelWithFactor(options[2]);
			MarginBottom = MatrUtils.convertDpToPixelWithFactor(options[3]);

			// Pixel values are rounded, e.g. 10.6 px becomes 11; with a null style params are
			// applied unchanged.
			params.setMargins(Math.round(MarginLeft), Math.round(MarginTop), Math.round(MarginRight), Math.round(MarginBottom));
		}
		linearLayout.setLayoutParams(params);
	}

	
	/**
	 * Gestionamos los bordes que afectan a los elementos
	 * @param border El estilo de los bordes
	 * @param background El color de fondo
	 * @return Devuelve la forma con los bordes y el color de fondo ya definido
	 */
	public static GradientDrawable setBorder(SCUIBorderStyle border, String background) {
		GradientDrawable returnedBorder;

		returnedBorder = new GradientDrawable();
		if (border != null) {
			if (!StringUtil.isNullOrEmpty(background)) {
				// Color.parseColor throws IllegalArgumentException for text it cannot parse, so
				// background must be a colour string such as "#RRGGBB" or "#AARRGGBB".
				returnedBorder.setColor(Color.parseColor(background));
			}
			if (border.getCornerRadius() != 0) {
				// Radius and stroke are scaled by a fixed 2.5 rather than the display density,
				// e.g. a corner radius of 4 becomes 10 px.
				returnedBorder.setCornerRadius(border.getCornerRadius() * 2.5f);
			}
			// A stroke needs both a non-zero width and a colour; width 3 gives Math.round(7.5) = 8
			// px.
			if (border.getBorderWidth() != 0 && border.getBorderColor() != null) {
				returnedBorder.setStroke(Math.round(border.getBorderWidth() * 2.5f), Color.parseColor(border.getBorderColor()));
			}
		} else {
			if (!StringUtil.isNullOrEmpty(background)) {
				returnedBorder.setColor(Color.parseColor(background));
			}
		}
		
		return returnedBorder;
	}

	

	/**
	 * Gestionamos los bordes que afectan a los elementos
	 * @param border El estilo de los bordes
	 * @param control Control de los eventos
	 * @return Devuelve la forma con los bordes ya definido y dependiendo del evento establecemos el color de fondo incluyendo el transparente
	 */
	public static StateListDrawable setBorderList(SCUIBorderStyle border, SCUIStyleControl control) {
			StateListDrawable drawable = new StateListDrawable();
			String background = null;

			
			// The unpressed shape uses the control's base background; it is registered last with
			// WILD_CARD because a StateListDrawable picks the first matching state, so placing it
			// first would hide the pressed look.
			GradientDrawable returnedBorder = setBorder(border,control.getBackgroundColor());
			
			background = control.getSelectedState().getBackgroundColor();
			
			// Throws NullPointerException when the selected state has no background colour; a
			// lower-case "#ffffff" there is treated as unset and the control's own selected colour
			// is used, while "#FFFFFF" is not matched.
			if (control.getSelectedState().getBackgroundColor().equals("#ffffff")){
				background = control.getBackgroundColorSelected();
			}
			GradientDrawable returnedBorderPres = setBorder(border,background);

			// Pressed and selected share one drawable instance, so both states show the same
			// background.
			drawable.addState(new int[] {android.R.attr.state_pressed}, returnedBorderPres);
			drawable.addState(new int[] {android.R.attr.state_selected}, returnedBorderPres);
			drawable.addState(StateSet.WILD_CARD, returnedBorder);

			return drawable;
	}
	
	/**
	 * Gestionamos los bordes que afectan a los elementos
	 * @param border El estilo de los bordes
	 * @param background El color de fondo
	 * @return Devuelve la forma con los bordes y el color de fondo ya definido
	 */
	public static GradientDrawable setBackgroundWhiteByDefault(SCUIBorderStyle border, String background) {
		GradientDrawable returnedBorder;

		returnedBorder = new GradientDrawable();
		String colorDefinitive = background;
		// A fully transparent white is replaced by opaque white, so the element never shows what
		// lies behind it; other transparent values pass through unchanged.
		if ("#00FFFFFF".equals(colorDefinitive)){
			colorDefinitive = "#FFFFFF";
		}	
		
		if (border != null) {
			if (!StringUtil.isNullOrEmpty(colorDefinitive)) {
				returnedBorder.setColor(Color.parseColor(colorDefinitive));
			}
			if (border.getCornerRadius() != 0) {
				returnedBorder.setCornerRadius(border.getCornerRadius() * 2.5f);
			}
			if (border.getBorderWidth() != 0 && border.getBorderColor() != null) {
				returnedBorder.setStroke(Math.round(border.getBorderWidth() * 2.5f), Color.parseColor(border.getBorderColor()));
			}
		} else {
			if (!StringUtil.isNullOrEmpty(colorDefinitive)) {
				returnedBorder.setColor(Color.parseColor(colorDefinitive));
			}
		}
		
		return returnedBorder;
	}
	
	/**
	 * Gestionamos los bordes que afectan a los elementos
	 * @param border El estilo de los bordes
	 * @param background El color de fondo
	 * @return Devuelve la forma con los bordes y el color de fondo ya definido
	 */
	public static GradientDrawable setBackgroundCheckBox(SCUIBorderStyle border, String background) {
		GradientDrawable returnedBorder;

		returnedBorder = new GradientDrawable();
		
		String colorDefinitive = background;
		if ("#00FFFFFF".equals(colorDefinitive)){
			colorDefinitive = "#FFFFFF";
		}
		
		if (border != null) {
			if (!StringUtil.isNullOrEmpty(colorDefinitive)) {
				returnedBorder.setColor(Color.parseColor(colorDefinitive));
			}
			if (border.getBorderWidth() != 0 && border.getBorderColor() != null) {
				returnedBorder.setStroke(Math.round(border.getBorderWidth() * 2.5f), Color.parseColor(border.getBorderColor()));
			}
			// The checkbox ignores the style's corner radius and always uses 15 px, but only when
			// a border style is given.
			returnedBorder.setCornerRadius(15.0f);
		} else {
			if (!StringUtil.isNullOrEmpty(colorDefinitive)) {
				returnedBorder.setColor(Color.parseColor(colorDefinitive));
			}
		}
		return returnedBorder;
	}
	
	
	/**
	 * Gravity Self Vertical
	 * @param alignment Alineamiento a aplicar
	 */
	public void setVerticalSelfGravitySelf(String alignment, LinearLayout.LayoutParams lparamsLinear) {
		// Gravity is reset before OR-ing, so a value left from an earlier call never leaks into
		// the result.
		lparamsLinear.gravity = Gravity.TOP;
		if ( !StringUtil.isNullOrEmpty(alignment) ){
			switch (alignment.toUpperCase()) {
			case "START":
				lparamsLinear.gravity |= Gravity.LEFT;
				break;
			case "CENTER":
				lparamsLinear.gravity |= Gravity.CENTER_HORIZONTAL;
				break;
			case "END":
				lparamsLinear.gravity |= Gravity.RIGHT;
				break;
			}
		}
	}
	
	/**
	 * START, CENTER and END map onto the horizontal axis and are always combined with Gravity.TOP;
	 * null, empty or unknown input yields TOP alone.
	 */
	public static int setVerticalGravity(String alignment){
		int gravity = Gravity.TOP;
		if ( !StringUtil.isNullOrEmpty(alignment) ){
			switch (alignment.toUpperCase()) {
			case "START":
				gravity = Gravity.TOP | Gravity.LEFT;
				break;
			case "CENTER":
				gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				break;
			case "END":
				gravity = Gravity.TOP | Gravity.RIGHT;
				break;
			}
		}
		return gravity;
	}
	
	
	/**
	 * START, CENTER and END map onto the vertical axis here (TOP, CENTER_VERTICAL, BOTTOM); null,
	 * empty or unknown input returns 0, which is no gravity.
	 */
	public static int setHorizontalGravity(String alignment){
		int gravity = 0;
		if ( !StringUtil.isNullOrEmpty(alignment) ){
			switch (alignment.toUpperCase()) {
			case "START":
				gravity = Gravity.TOP;
				break;
			case "CENTER":
				gravity = Gravity.CENTER_VERTICAL;
				break;
			case "END":
				gravity = Gravity.BOTTOM;
				break;
			}
		}
		return gravity;
	}
	
	/**
	 * Alignment Self Horizontal
	 * @param alignment Alineamiento a aplicar
	 */
	public void setHorizontalSelfGravity(String alignment, LinearLayout.LayoutParams lparamsLinear) {
		// Starts from 0 so only the chosen vertical flag remains; unknown or empty alignment
		// leaves the child with no gravity.
		lparamsLinear.gravity = 0;
		if ( !StringUtil.isNullOrEmpty(alignment) ){
			switch (alignment.toUpperCase()) {
			case "START":
				lparamsLinear.gravity |= Gravity.TOP;
				break;
			case "CENTER":
				lparamsLinear.gravity |= Gravity.CENTER_VERTICAL;
				break;
			case "END":
				lparamsLinear.gravity |= Gravity.BOTTOM;
				break;
			};
		}
	}

	
	/**
	 * Gestionamos el alineamiento normal
	 * @param containerType Tipo de celda
	 * @param alignment Alineamiento que se aplicará si procede
	 * @return La gravedad resultante
	 */
	public static int setAlignment(String containerType, String alignment) {
		int gravityApply = Gravity.CENTER_HORIZONTAL;
		
		// Throws NullPointerException when containerType is null; an unrecognised containerType
		// keeps Gravity.CENTER_HORIZONTAL.
		switch (containerType) {
        case "root":
        	gravityApply = setVerticalGravity(alignment);
            break;
        case "verticalContainer":
        	gravityApply = setHorizontalGravity(alignment);
            break;
        case "horizontalContainer":
        	gravityApply = setVerticalGravity(alignment);
            break;
        case "verticalParent":
        	gravityApply = setVerticalGravity(alignment);
            break;
        case "horizontalParent":
        	gravityApply = setHorizontalGravity(alignment);
            break;
		}
		return gravityApply;
	}

	/**
	 * Gestionamos el alineamiento normal
	 * @param containerType Tipo de celda
	 * @param alignment Alineamiento que se aplicará si procede
	 * @param lparamsLinear El tipo de param-tipo con el que se le ha creado el container/linear para poder
	 * aplicar un alineamiento u otro
	 */
	
	public void setSelfAlignment(String containerType, String alignment, LinearLayout.LayoutParams lparamsLinear) {
        switch (containerType) {
        case "root":
        	setVerticalSelfGravitySelf(alignment, lparamsLinear);
            // For "root", "horizontalContainer" and "verticalParent" the alignment is horizontal
            // on a top-anchored child; for "verticalContainer" and "horizontalParent" it is
            // vertical; any other containerType leaves lparamsLinear unchanged.
            break;
        case "verticalContainer":
        	setHorizontalSelfGravity(alignment, lparamsLinear);
            break;
        case "horizontalContainer":
        	setVerticalSelfGravitySelf(alignment, lparamsLinear);
            break;
        case "verticalParent":
        	setVerticalSelfGravitySelf(alignment, lparamsLinear);
            break;
        case "horizontalParent":
        	setHorizontalSelfGravity(alignment, lparamsLinear);
            break;
		}
	}

	
	public static int setTextAlignment(String alignment){
		//Por defecto a la izquierda; siempre se combina con Gravity.CENTER
		int gravity = Gravity.LEFT | Gravity.CENTER;
		//Alineamos dependiendo del tipo indicado por el string
		if ( ! StringUtil.isNullOrEmpty(alignment) ){
			switch (alignment.toUpperCase()) {
			case "LEFT":
				gravity = Gravity.LEFT | Gravity.CENTER;
				break;
			case "CENTER":
				gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				break;
			case "RIGHT":
				gravity = Gravity.RIGHT | Gravity.CENTER;
				break;
			}
		}
		return gravity;
	}
	
	
	public static int setTextAlignmentButton(String alignment){
		//Por defecto centrado; siempre se combina con Gravity.CENTER
		int gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		//Alineamos dependiendo del tipo indicado por el string
		if ( ! StringUtil.isNullOrEmpty(alignment) ){

			switch (alignment.toUpperCase()) {
			case "LEFT":
				gravity = Gravity.LEFT | Gravity.CENTER;
					break;
			case "CENTER":
				gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				break;
			case "RIGHT":
				gravity = Gravity.RIGHT | Gravity.CENTER;
					break;
			}
		}
		return gravity;
	}
	
	/**
	 * Definimos la Typeface (Tipografía) con el que vamos a trabajar personalizando el elemento,
	 * cargándola desde los assets o desde las familias del sistema
	 * @param typeface Tipografía requerida
	 * @param context El Contexto
	 * @return Devuelve la tipografía lista para ser usada en el elemento (EditText, ImageView, etc)
	 */
	public static Typeface setFont(String typeface, Context context){
		Typeface newTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
		if (!StringUtil.isNullOrEmpty(typeface)) {
			// Whitespace is removed before building the asset path, so "Open Sans" looks for
			// "fonts/OpenSans.ttf".
			typeface = typeface.replaceAll("\\s+", "");
			// Any name containing "system" or "sans-serif" is treated as a comma-separated family
			// list instead of an asset file.
			if (!(typeface.contains("system") || typeface.contains("sans-serif"))) {
				try {
					String fontpath = "fonts/" + typeface + ".ttf";
 					// A missing or unreadable asset throws, which is caught so the default
 					// typeface stays in place.
 					Typeface tempTypeface = Typeface.createFromAsset(context.getAssets(), fontpath);
					if (tempTypeface != null) {
						newTypeface = tempTypeface;
					}
				} catch (Exception e) {
					// Si la fuente no existe en los assets se mantiene la tipografía por defecto
				}
			}
			else{
				// "system" is rewritten to "sans-serif"; the first family found in
				// StringUtil.fontFamily wins, and if none matches the default sans-serif is
				// returned.
				String[] fonts=typeface.toLowerCase().replaceAll("system", "sans-serif").split(",");
				for (String font : fonts) {
					if (StringUtil.fontFamily.contains(font)){
						return Typeface.create(font, Typeface.NORMAL);
					}
				}
			}

		}
		return newTypeface;
	}
	
	public static ImageView.ScaleType setModeImage(String mode) {
		// Null, empty or unknown modes fall back to CENTER, which draws the image unscaled.
		ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;
		if (!StringUtil.isNullOrEmpty(mode)) {
			switch (mode.toUpperCase()) {
			case "ASPECTFIT":
				scaleType = ImageView.ScaleType.FIT_CENTER;
				break;

			case "ASPECTFILL":
				scaleType = ImageView.ScaleType.CENTER_CROP;
				break;

			case "SCALETOFILL":
				scaleType = ImageView.ScaleType.FIT_XY;
				break;

			case "LEFT":
				scaleType = ImageView.ScaleType.FIT_START;
				break;

			case "RIGHT":
				scaleType = ImageView.ScaleType.FIT_END;
				break;

			case "CENTER":
				scaleType = ImageView.ScaleType.CENTER_INSIDE;
				break;
			}
		}
		return scaleType;
	}
	
	/**
	 * Aplica al botón los colores e imagen de fondo del estado normal
	 * @param buttonView El botón
	 * @param style El estilo del control
	 */
	public void setNormalState(SCUIButtonView buttonView, SCUIStyleControl style) {
		if (style != null) {

			// Colours are copied from the normal state only when the current text colour already
			// holds a "#" value; otherwise the style's colours are kept.
			if (!StringUtil.isNullOrEmpty(style.getTextColor()) && (style.getTextColor().contains("#"))) {
				style.setBackgroundColor(style.getNormalState().getBackgroundColor());
				style.setTextColor(style.getNormalState().getTextColor());
			}
			if (!StringUtil.isNullOrEmpty(style.getBackgroundImage())) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.displayer(new SCUIRoundedImage(style.getBorderStyle())).cacheInMemory(false)
						.cacheOnDisk(true).build();
				// The check uses the style's own background image but loads the normal state's
				// image; with caching only on disk, each display decodes again from disk.
				ImageLoader.getInstance().displayImage(style.getNormalState().getBackgroundImage(), buttonView.getImageButton(), options);
			}
			// Notifies bindings so the copied colours reach the view.
			style.notifyChangeUI();
		}
	}
	
	/**
	 * Aplica al botón los colores e imagen de fondo del estado seleccionado
	 * @param buttonView El botón
	 * @param style El estilo del control
	 */
	public void setSelectedState(SCUIButtonView buttonView, SCUIStyleControl style) {
		if (style != null && style.getSelectedState() != null) {

			// Same rule as the normal state: colours are copied only when the selected text colour
			// is a "#" value.
			if (!StringUtil.isNullOrEmpty(style.getSelectedState().getTextColor()) && (style.getSelectedState().getTextColor().contains("#"))) {
				style.setBackgroundColor(style.getSelectedState().getBackgroundColor());
				style.setTextColor(style.getSelectedState().getTextColor());
			}
			if (!StringUtil.isNullOrEmpty(style.getSelectedState().getBackgroundImage())) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.displayer(new SCUIRoundedImage(style.getBorderStyle())).cacheInMemory(false)
						.cacheOnDisk(true).build();
				ImageLoader.getInstance().displayImage(style.getSelectedState().getBackgroundImage(), buttonView.getImageButton(), options);
			}
			style.notifyChangeUI();
		}
	}
	
	/*
	 * TEXT
	 */
	
	/**
	 * Establecemos el tipo de teclado que vamos a imponer indistintamente del elemento
	 * @param keyboardType el tipo de text input
	 * @param securedEntry Si se trata de una password o no
	 * @return El inputType resultante
	 */
	public static int setKeyboardType (String keyboardType, boolean securedEntry){

	    // Default for null or empty keyboardType is multi-line text.
	    int result = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT;
	    if (securedEntry){
			// A secured entry ignores keyboardType entirely and is always a single-line text
			// password.
			result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}else {
			if (!StringUtil.isNullOrEmpty(keyboardType)) {
				switch (keyboardType.toUpperCase()) {
					case KEYBOARD_NUMBERSANDPUNCTUATION:
						result = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_NUMBER;
						break;

					case KEYBOARD_URL:
						result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
						break;

					case KEYBOARD_PHONE:
						result = InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
						break;

					case KEYBOARD_NAMEPHONE:
						result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
						break;

					case KEYBOARD_NUMBER:
						result = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
						break;

					case KEYBOARD_NUMBER_DECIMAL_SIGNED:
						result = InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;
						break;

					case KEYBOARD_NUMBER_SIGNED:
						result = InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER;
						break;

					// TYPE_NULL makes the field non-editable through a soft keyboard.
					case KEYBOARD_NO_KEYBOARD:
						result = InputType.TYPE_NULL;
						break;

					case KEYBOARD_ASCII:
					// ASCII and any unknown value both give plain multi-line text.
					default:
						result = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT;
						break;
				}
			}

		}
	    return result;
	}

	public static String dateFormat(String dateFormat, SCDate date) {
		// Throws NullPointerException when date is null.
		Date dateValue = date.getDate();
		// An explicit pattern wins over the SCDate's own format; an invalid pattern makes
		// SimpleDateFormat throw IllegalArgumentException. Returns null when neither exists.
		if (!StringUtil.isNullOrEmpty(dateFormat)) {
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			return sdf.format(dateValue);
		}else{
			if (date.getDateFormat() != null) {
				return date.getDateFormat().format(dateValue);
			}
		}
		return null;
	}
	
	public static String dateStyle(String mode, String dateStyle,String timeStyle, SCDate date){
		Date dateValue = date.getDate();
		if (!StringUtil.isNullOrEmpty(mode)) {
			// DATE and TIME return only for SHORT, MEDIUM or LONG; any other style drops through
			// to the fallback at the end.
			if (mode.toUpperCase().equals(DATE_MODE)){
				if (!StringUtil.isNullOrEmpty(dateStyle)) {
					switch (dateStyle.toUpperCase()) {
						case DATE_FORMAT_SHORT:
							java.text.DateFormat dateShort = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT);
							return dateShort.format(dateValue);
						case DATE_FORMAT_MEDIUM:
							java.text.DateFormat dateMedium = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM);
							return dateMedium.format(dateValue);
						case DATE_FORMAT_LONG:
							java.text.DateFormat dateLong = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG);
							return dateLong.format(dateValue);
					}
				}
			}else if (mode.toUpperCase().equals(TIME_MODE)){
				if (!StringUtil.isNullOrEmpty(timeStyle)) {
					switch (timeStyle.toUpperCase()) {
						case DATE_FORMAT_SHORT:
							java.text.DateFormat timeShort = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT);
							return timeShort.format(dateValue);
						case DATE_FORMAT_MEDIUM:
							java.text.DateFormat timeMedium = java.text.DateFormat.getTimeInstance(java.text.DateFormat.MEDIUM);
							return timeMedium.format(dateValue);
						case DATE_FORMAT_LONG:
							java.text.DateFormat timeLong = java.text.DateFormat.getTimeInstance(java.text.DateFormat.LONG);
							return timeLong.format(dateValue);
					}
				}
			}else if (mode.toUpperCase().equals(DATE_AND_TIME_MODE)){
				// Combined mode defaults each part to MEDIUM, so a missing or unknown style still
				// produces output.
				int dateFormatStyle = java.text.DateFormat.MEDIUM;
				int timeFormatStyle = java.text.DateFormat.MEDIUM;
				if (!StringUtil.isNullOrEmpty(dateStyle)) {
					switch (dateStyle.toUpperCase()) {
						case DATE_FORMAT_SHORT:
							dateFormatStyle = java.text.DateFormat.SHORT;
							break;
						case DATE_FORMAT_MEDIUM:
							dateFormatStyle = java.text.DateFormat.MEDIUM;
							break;
						case DATE_FORMAT_LONG:
							dateFormatStyle = java.text.DateFormat.LONG;
							break;
					}
				}
				if (!StringUtil.isNullOrEmpty(timeStyle)) {
					switch (timeStyle.toUpperCase()) {
						case DATE_FORMAT_SHORT:
							timeFormatStyle = java.text.DateFormat.SHORT;
							break;
						case DATE_FORMAT_MEDIUM:
							timeFormatStyle = java.text.DateFormat.MEDIUM;
							break;
						case DATE_FORMAT_LONG:
							timeFormatStyle = java.text.DateFormat.LONG;
							break;
					}
				}
				java.text.DateFormat dateAndTimeLong = java.text.DateFormat.getDateTimeInstance(dateFormatStyle, timeFormatStyle);
				return dateAndTimeLong.format(dateValue);

			}

		}
		// Fallback uses the SCDate's format, else ISO-like output in GMT, e.g.
		// "2020-01-02T03:04:05+0000".
		if (date.getDateFormat() != null) {
			return date.getDateFormat().format(dateValue);
		}else {
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_DEFAULT_FORMAT);
			sdf.setTimeZone(TimeZone.getTimeZone(DATE_DEFAULT_UTC));
			return sdf.format(dateValue);
		}
	}
	
	public static Bitmap getBitmap(VectorDrawable vectorDrawable) {
	    // Intrinsic size must be positive; createBitmap throws IllegalArgumentException for a zero
	    // width or height.
	    Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
	            vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    vectorDrawable.draw(canvas);
	    return bitmap;
	}
	
	public static Bitmap tintImage(Bitmap bitmap, int color){
        Paint paint = new Paint();
        // SRC_IN keeps the source alpha and replaces every visible pixel with color, so
        // transparent areas stay transparent.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bitmapResult);
        canvasResult.drawBitmap(bitmap, 0, 0, paint);
        return bitmapResult;
    }
	
	/**
	 * Método que garantiza que siempre se llame a los onClick de los elementos padre independientemente de que hijos que tenga este.
	 * @param v La vista desde la que se propaga el click
	 */
	public static void propagateClickToParents(final View v) {
	    ViewParent parent = v.getParent();
	    // Recurses up to the root, calling performClick on every ancestor in order from nearest to
	    // farthest; each ancestor's click listener fires once per call.
	    if (parent != null && parent instanceof ViewGroup) {
	        ((ViewGroup) parent).performClick();
	        propagateClickToParents(((ViewGroup) parent));
	    }
	}
	
	/**
	 * Método que garantiza que siempre se llame a los onLongClick de los elementos padre independientemente de que hijos que tenga este.
	 * @param v La vista desde la que se propaga el click largo
	 */
	public static void propagateLongClickToParents(final View v) {
	    ViewParent parent = v.getParent();
	    // Same walk as clicks, invoking performLongClick on every ancestor up to the root.
	    if (parent != null && parent instanceof ViewGroup) {
	        ((ViewGroup) parent).performLongClick();
	        propagateLongClickToParents(((ViewGroup) parent));
	    }
	}
}
