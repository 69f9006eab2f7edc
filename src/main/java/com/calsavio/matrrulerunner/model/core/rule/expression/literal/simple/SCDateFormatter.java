package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrdatasource.SCDataSourceTypes;
import com.calsavio.matrdatasource.SCIItemDataSourceObject;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Rule-language literal that wraps a SimpleDateFormat fixed to a UTC offset given in hours; it is
 * null exactly when no SimpleDateFormat is held.
 */
public class SCDateFormatter extends SCSimpleCallableLiteral implements SCIItemDataSourceObject {
    private final String defaultFormat = "yyyy-MM-dd'T'HH:mm:ss Z";
    private Double utcTimeZoneOffset = 0.0;

    private SimpleDateFormat dateFormat;

    public SCDateFormatter() {
        super();
        // Only the no-argument constructor gets the default pattern; setTimeZone then rebuilds it
        // with the locale and the offset, which is 0 here.
        dateFormat = new SimpleDateFormat(defaultFormat);
        setTimeZone();
        this.registerMethods();
    }

    public SCDateFormatter(String format) throws MatrException {
        super();
        // The offset is still 0.0 here, so this formatter renders and parses in GMT.
        setFormat(format, utcTimeZoneOffset);
        this.registerMethods();
    }

    /**
     * This constructor allows to specify the timezone offset
     * @param format
     * @param utcTimeZoneOffset Timezone offset has to be between -18 to +18.
     * @throws MatrException
     */
    public SCDateFormatter(String format, Double utcTimeZoneOffset) throws MatrException {
        super();
        // The check runs before setFormat, so an out-of-range offset never reaches the stored
        // state. The bounds are inclusive, so -18.0 and 18.0 are accepted.
        if(utcTimeZoneOffset > 18.0 || utcTimeZoneOffset < -18.0){
            throw new MatrException.MatrDateFormatException("Error trying to create a '%s' instance with an out of range timezone offset. Range must be between -18 to +18.", Enums.LiteralType.DateFormatter.toString());
        }
        setFormat(format, utcTimeZoneOffset);
        this.registerMethods();
    }

    public SCDateFormatter(String format, Integer utcTimeZoneOffset) throws MatrException {
        super();
        if(utcTimeZoneOffset > 18 || utcTimeZoneOffset < -18){
            throw new MatrException.MatrDateFormatException("Error trying to create a '%s' instance with an out of range timezone offset. Range must be between -18 to +18.", Enums.LiteralType.DateFormatter.toString());
        }
        // The range check is repeated in integer form, then the value is widened to Double to
        // share setFormat.
        setFormat(format, new Double(utcTimeZoneOffset));
        this.registerMethods();
    }

    public SCDateFormatter(SimpleDateFormat dateFormat) {
        super();
        // The given formatter is kept as it is, but the first stringFromDate or dateFromString
        // call replaces it through setTimeZone with one built from its pattern, with the locale
        // and offset forced.
        this.dateFormat = dateFormat;
        this.registerMethods();
    }

    public SCDateFormatter(boolean init) {
        super();
        // With init true, no formatter is created and no methods are registered, so isNull() is
        // true and both conversion methods return null. With false, a formatter is created but
        // methods are still not registered.
        if(!init){
            this.dateFormat = new SimpleDateFormat();
        }
    }

    public SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(SimpleDateFormat format) {
        this.dateFormat = format;
    }

    /**
     * This Method registers the stringFromDate, dateFromString and isEqualTo methods with their parameter types
     */
    public void registerMethods(){
        Class[] paramsDateType = new Class[1];
        paramsDateType[0] = SCDate.class;

        Class[] paramsStringType = new Class[1];
        paramsStringType[0] = SCString.class;

        Class[] paramsObject = {Object.class};

        //Register methods
        registerMethodToSignatureName(new Object[]{Enums.DateFormatter.stringFromDate.toString(), paramsDateType, new boolean[]{false}}, Enums.DateFormatter.stringFromDate.toString());
        registerMethodToSignatureName(new Object[]{Enums.DateFormatter.dateFromString.toString(), paramsStringType, new boolean[]{false}}, Enums.DateFormatter.dateFromString.toString());
        //Register isEqualTo
        registerMethodToSignatureName(new Object[]{Enums.CallMethod.isEqualTo.toString(), paramsObject, new boolean[]{true}, new String[]{this.getType()}}, Enums.CallMethod.isEqualTo.toString());
    }

    /**
     * This Method sets the date format and initialize the timezone offset.
     * The format parameter must take into account the TimeZoneOffset.
     * @param format Simple date format. Only some of the java SimpleDateFormat tags  are allowed
     * @param utcTimeZoneOffset
     * @throws MatrException If the format is not valid an exception is thrown
     */
    private void setFormat(String format, Double utcTimeZoneOffset) throws MatrException {
        // The token check runs first, so a forbidden token is reported without building a
        // formatter. Patterns that SimpleDateFormat rejects come back as IllegalArgumentException
        // and are mapped to the same error.
        if(!isValidFormat(format)){
            throw new MatrException.MatrDateFormatException("Error trying to create date formatter with invalid format: '%s'.", format);
        }
        try{
            // The offset is stored before setTimeZone because setTimeZone reads the field, not the
            // argument.
            this.utcTimeZoneOffset = utcTimeZoneOffset;
            dateFormat = new SimpleDateFormat();
            dateFormat.applyPattern(format);
            setTimeZone();
        } catch (IllegalArgumentException ex){
            throw new MatrException.MatrDateFormatException("Error trying to create date formatter with invalid format: '%s'.", format);
        }
    }

    /**
     * This method creates a new java SimpleDateFormat instance, using a new TimeZone.
     */
    private void setTimeZone() {
        if(dateFormat == null){dateFormat = new SimpleDateFormat(defaultFormat);}
        // Each call builds a fresh SimpleDateFormat from the current pattern, so any locale or
        // time zone set on the old instance is dropped.
        dateFormat = new SimpleDateFormat(dateFormat.toPattern(), MatrUtils.LOCALE_DATE);
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        // The fractional hours are converted to milliseconds. For example, 5.5 hours gives
        // 19,800,000 ms, which fits comfortably in an int within the ±18 range.
        timeZone.setRawOffset((int)MatrUtils.convertTimeZoneOffsetMilliSeconds(utcTimeZoneOffset));
        dateFormat.setTimeZone(timeZone);
    }

    /**
     * This Method returns the date as a SCString
     * @param date
     * @return
     * @throws MatrException If the date cannot be formatted
     */
    public SCString stringFromDate(SCDate date) throws MatrException {
        try {
            //Create default formatter
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat(defaultFormat);
            }

            Date jDate = date.getDate();
            //Apply timezone
            setTimeZone();

            // This check can never succeed here, because a formatter was just created if it was
            // missing. A null date fails earlier and surfaces as the wrapped exception.
            if(isNull()){
                return null;
            }
            return new SCString(dateFormat.format(jDate));
        }catch (Exception ex){
            throw new MatrException.MatrDateFormatException("Error trying to convert date to string with format:'%s'", dateFormat.toPattern());
        }
    }

    /**
     * This method returns the date represented by SCString as SCDate
     * @param date
     * @return
     * @throws MatrException If the string cannot be parsed with the current format
     */
    public SCDate dateFromString(SCString date) throws MatrException {
        try {
            // Unlike stringFromDate, a missing formatter returns null here instead of falling back
            // to the default.
            if(isNull()){
                return null;
            }
            //Apply timezone
            setTimeZone();
            //Get java date
            return new SCDate(dateFormat.parse(date.getString()));
        }catch (ParseException ex){
            throw new MatrException.MatrDateFormatException("Error trying to initialize a date from string:'%s' and format: '%s'.", date.getString(), dateFormat.toPattern());
        }
    }

    public Double getUtcTimeZoneOffset(){
        return utcTimeZoneOffset;
    }

    /**
     * This method check the format string against forbidden Token characters.
     * @param format
     * @return
     */
    private boolean isValidFormat(String format){
        // Tokens are plain substrings, so "MMM" also covers longer month runs. " j" only matches
        // when it follows a space.
        String[] forbiddenCharacters = {"Y", "D", "q", "Q", "W", "e", "E", "A", "k", "K", " j", "MMM", "MMMM", "MMMMM", "zzzz"};
        //Check allowed string formats
        //Quoted text is allowed only once: splitting on ' must give exactly three parts,
        //and the parts outside the quotes are checked for forbidden tokens
        if(format.contains("'")){
            // Splitting on the quote character: "yyyy'T'HH" gives three parts. A pattern with two
            // quoted sections, or an escaped '' quote, gives a different count and is rejected.
            // Only the text outside the quotes is checked.
            String[] splitted = format.split("\\'", -1);
            if(splitted.length == 3){
                if(containsCharacter(splitted[0], forbiddenCharacters)){
                    return false;
                }
                if(containsCharacter(splitted[2], forbiddenCharacters)){
                    return false;
                }
            }else{
                return false;
            }
            return true;
        }else{
            return !containsCharacter(format, forbiddenCharacters);

        }
    }

    /**
     *This checks whether the string contains any of the prohibited tokens.
     */
    private boolean containsCharacter(String string, String[] tokens){
        for (int i = 0; i < tokens.length; i++) {
            String token  = tokens[i];
            if(string.contains(token)){
                return true;
            }
        }
        return false;
    }

    @Override
    public SCBoolean isEqualTo(Object o) throws MatrException {
        if(o instanceof SCDateFormatter){
            SCDateFormatter format = (SCDateFormatter)o;
            // Equality depends on the SimpleDateFormat equality, the fixed default pattern and the
            // numeric offset. A null formatter on either side throws a NullPointerException.
            if(getDateFormat().equals(format.getDateFormat()) && getDefaultFormat().equals(format.getDefaultFormat()) && getUtcTimeZoneOffset().doubleValue() == format.getUtcTimeZoneOffset().doubleValue()){
                return new SCBoolean(true);
            }
        }
        return new SCBoolean(false);
    }

    @Override
    public SCDataSourceTypes.DSBasicTypes getDSBasicTypes() {
        return SCDataSourceTypes.DSBasicTypes.DS_TYPE_NONBASIC;
    }

    @Override
    public boolean isNull() {
        return dateFormat == null;
    }

    @Override
    public String getType() {
        return Enums.LiteralType.DateFormatter.toString();
    }

    @Override
    public boolean asBoolean() {
        return super.asBoolean();
    }

    @Override
    public boolean compareTo(SCSimpleLiteral rightValue) {
        // Equality here is based only on the two hash codes.
        return this.hashCode() == rightValue.hashCode();
    }

    @Override
    public boolean compareGreaterThan(SCSimpleLiteral rightValue) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">", this.getType(), rightValue.getType());
    }

    @Override
    public boolean compareLessThan(SCSimpleLiteral rightValue) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<", this.getType(), rightValue.getType());
    }

    @Override
    public boolean compareGreaterThanOrEqual(SCSimpleLiteral rightValue) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">=", this.getType(), rightValue.getType());
    }

    @Override
    public boolean compareLessThanOrEqual(SCSimpleLiteral rightValue) throws MatrException.MatrOperationException  {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<=", this.getType(), rightValue.getType());
    }

    public String getDefaultFormat() {
        return defaultFormat;
    }
}
