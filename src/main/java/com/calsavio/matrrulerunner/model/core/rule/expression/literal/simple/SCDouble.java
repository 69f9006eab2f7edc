/*
 * Wraps a nullable Double as a numeric literal for the rule language, built from a Double, an
 * Integer, a string or nothing. Every constructor calls registerMethods, which registers decimals,
 * round, floor, abs, tostring and isEqualTo through registerMethodToSignatureName, each under a
 * signature name taken from the enums. Each of these methods clears didChange, computes its
 * result, then sets didChange again, and returns a new literal without changing this one.
 * Comparisons accept only SCDouble or SCInteger on the right and use Double.compare. The ordering
 * operators throw for any other type, isEqualTo gives false, and compare gives 1.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrdatasource.SCDataSourceTypes;
import com.calsavio.matrdatasource.SCIItemDataSourceObject;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.NumberUtil;

import java.math.BigDecimal;
import java.util.Comparator;

public class SCDouble extends SCNumeric implements SCIItemDataSourceObject, Comparator {
    /**
     * Null after the no-argument constructor or an empty string; isNull reports it, and the
     * ordering methods throw NullPointerException when they unbox it.
     */
    protected Double number;

    public SCDouble(Double number) {
        this.number = NumberUtil.detectOverflowDouble(number);
        registerMethods();
    }

    /* Maybe we need to check for overflows */
    public SCDouble(final Integer number) {
        // Converting int to double is exact for every int value, so no rounding happens on this
        // path.
        this.number = new Double(number.intValue());
        registerMethods();
    }

    public SCDouble(String number) {
        /*This could happen when the user uses the "," separator for fractional part*/
        Double tempNumber = null;
        // The string is parsed as given first. Only if that throws are commas replaced by dots, so
        // "3,5" becomes 3.5. An empty string leaves the value null. If the retry also fails, for
        // example "1,234.5" becoming "1.234.5", the exception leaves the constructor.
        try {
            if(!number.isEmpty()) {
                tempNumber = Double.parseDouble(number);
            }
        }catch (Exception ex){
            if(!number.isEmpty()) {
                tempNumber = Double.parseDouble(number.replace(",", "."));
            }
        }
        this.number = NumberUtil.detectOverflowDouble(tempNumber);
        registerMethods();
    }

    public SCDouble() {
        number = null;
        registerMethods();
    }

    public Double getNumber() {
        return number;
    }

    public int getIntegerNumber() {
        // Narrowing truncates toward zero, so 2.9 gives 2 and -2.9 gives -2. Values beyond the int
        // range clamp to Integer.MAX_VALUE or MIN_VALUE.
        Double doubleValue = new Double(number);
        return doubleValue.intValue();
    }

    public void setNumber(Double number) {
        this.number = number;
    }

    /**
     * This Method registers the decimals, round, floor, abs, tostring and isEqualTo methods with their parameter types
     */
    public void registerMethods(){
        Class[] paramsIntegerType = new Class[1];
        paramsIntegerType[0] = SCInteger.class;

        // A zero-length parameter array registers round, floor, abs and tostring as methods that
        // take no arguments.
        Class[] paramsEmtpyType = new Class[0];

        Class[] paramsObject = {Object.class};

        //Register methods
        registerMethodToSignatureName(new Object[]{Enums.DoubleMethods.decimals.toString(), paramsIntegerType, new boolean[]{false}}, Enums.DoubleMethods.decimals.toString());
        registerMethodToSignatureName(new Object[]{Enums.DoubleMethods.round.toString(), paramsEmtpyType}, Enums.DoubleMethods.round.toString());
        registerMethodToSignatureName(new Object[]{Enums.DoubleMethods.floor.toString(), paramsEmtpyType}, Enums.DoubleMethods.floor.toString());
        registerMethodToSignatureName(new Object[]{Enums.DoubleMethods.abs.toString(), paramsEmtpyType}, Enums.DoubleMethods.abs.toString());
        // The callable name is the literal "tostring", which matches the Java method below, while
        // the signature key comes from the enum.
        registerMethodToSignatureName(new Object[]{"tostring", paramsEmtpyType}, Enums.DoubleMethods.toString.toString());
        //Register isEqualTo
        registerMethodToSignatureName(new Object[]{Enums.CallMethod.isEqualTo.toString(), paramsObject, new boolean[]{true}, new String[]{this.getType()}}, Enums.CallMethod.isEqualTo.toString());

    }
    /**
     * This method rounds (half up) the number to a number of decimals
     * @param decimals
     * @return
     */
    public SCDouble decimals(SCInteger decimals){
        didChange = false;
        // new BigDecimal(double) takes the exact binary value, so 2.675, stored as 2.67499…,
        // rounds to 2.67 at two decimals. A negative scale rounds to tens: 15.0 at scale -1 gives
        // 20.0. If setScale throws, didChange stays false.
        Double result = new BigDecimal(this.getNumber()).setScale(decimals.getNumber(), BigDecimal.ROUND_HALF_UP).doubleValue();
        didChange = true;
        return new SCDouble(result);
    }

    /**
     * Runs a nearest rounding algorithm an integer number.
     * @return SCInteger
     */
    public SCInteger round() {
        didChange = false;
        // Math.round rounds half up toward positive infinity, so 2.5 gives 3 and -2.5 gives -2.
        // The intValue below clamps results outside the int range.
        Double result =  Double.valueOf(Math.round(this.getNumber()));
        didChange = true;
        Double doubleValue = new Double(result);
        return new SCInteger(doubleValue.intValue());
    }

    /**
     * Runs a rounding algorithm towards negative infinity
     * @return SCInteger
     */
    public SCInteger floor() {
        didChange = false;
        // Rounds toward negative infinity, so -2.5 gives -3.0 and then -3.
        Double result = Math.floor(this.getNumber());
        didChange = true;
        return new SCInteger(result.intValue());
    }

    /**
     * Returns the absolute value of the double
     * @return SCDouble
     */
    public SCDouble abs() {
        didChange = false;
        Double result = Math.abs(this.getNumber());
        didChange = true;
        return new SCDouble(result);
    }

    /**
     * Converts to String
     * @return SCString
     */
    public SCString tostring() {
        didChange = false;
        // Uses the default locale, with grouping separators and exactly two decimals: 1234.567
        // gives "1,234.57" under an English locale.
        SCString result = new SCString(String.format("%1$,.2f", this.getNumber()));
        didChange = true;
        return result;
    }

    /**
     * Compares this object to the specified object.
     * The result is true if the argument is an SCDouble or SCInteger
     * holding a value numerically equal to this one.
     * @param rightValue
     * @return
     * @throws MatrException
     */
    @Override
    public SCBoolean isEqualTo(Object rightValue) throws MatrException {
        // Non-literal arguments are never equal. Literals go to compareTo, so an SCInteger 3
        // equals an SCDouble 3.0.
        if(rightValue instanceof SCSimpleLiteral){
            boolean result = this.compareTo((SCSimpleLiteral)rightValue);
            return new SCBoolean(result);
        }
        return new SCBoolean(false);
    }

    @Override
    public boolean isNull() {
        return number == null;
    }

    @Override
    public boolean asBoolean() {
        // Any non-zero value, NaN included, is true. A null number throws NullPointerException.
        return getNumber().doubleValue() != 0.;
    }

    @Override
    public boolean compareTo(SCSimpleLiteral rightValue) {
        // A null on either side gives false, so two null SCDoubles are not equal.
        if (this.getNumber() == null) {
            return false;
        }
        if (rightValue instanceof SCDouble) {
            if (((SCDouble) rightValue).getNumber() == null) {
                return false;
            }
            double rightValueDouble = ((SCDouble) rightValue).getNumber();

            // Double.compare, unlike ==, treats NaN as equal to NaN and 0.0 as different from
            // -0.0.
            if(Double.compare(this.getNumber(),rightValueDouble) == 0){
                return true;
            }
        }
        else if (rightValue instanceof SCInteger) {
            final int rightValueInteger = ((SCInteger) rightValue).getNumber();

            if(Double.compare(this.getNumber(),(double)rightValueInteger) == 0){
                return true;
            }
        }
        return false;
    }

    /**
     * Compares this Double with a number
     * @param rightValue
     * @return
     */
    @Override
    public int compare(SCSimpleLiteral rightValue)  {
        if (rightValue instanceof SCDouble) {
            // Unlike compareTo, a null number on either side throws here. Any right value that is
            // neither SCDouble nor SCInteger returns 1, as if this value were greater.
            double rightValueDouble = ((SCDouble) rightValue).getNumber();
            return Double.compare(this.getNumber(),rightValueDouble);
        }
        else if (rightValue instanceof SCInteger) {
            int rightValueInteger = ((SCInteger) rightValue).getNumber();

            return Double.compare(this.getNumber(),(double)rightValueInteger);
        }

        return 1;
    }

    @Override
    public boolean compareGreaterThan(SCSimpleLiteral rightValue) throws MatrException.MatrOperationException {
        // Integers are widened to double before comparing, so 3.5 > 3 is true. Other literal types
        // fall through to the exception.
        if (rightValue instanceof SCDouble) {
            double rightValueDouble = ((SCDouble) rightValue).getNumber();
            int result = Double.compare( this.getNumber(), rightValueDouble );
            return result > 0;
        }
        else if (rightValue instanceof SCInteger) {
            int rightValueInteger = ((SCInteger) rightValue).getNumber();
            int result= Double.compare( this.getNumber(), (double)rightValueInteger );
            return result > 0;
        }

        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">", this.getType(), rightValue.getType());
    }

    @Override
    public boolean compareLessThan(SCSimpleLiteral rightValue) throws MatrException.MatrOperationException {
        if (rightValue instanceof SCDouble) {
            double rightValueDouble = ((SCDouble) rightValue).getNumber();

            int result = Double.compare( this.getNumber(), rightValueDouble );

            return result < 0;
        }
        else if (rightValue instanceof SCInteger) {
            int rightValueInteger = ((SCInteger) rightValue).getNumber();
            return Double.compare( this.getNumber(), (double)rightValueInteger ) < 0;
        }

        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<", this.getType(), rightValue.getType());
    }

    @Override
    public boolean compareGreaterThanOrEqual(SCSimpleLiteral rightValue) throws MatrException.MatrOperationException {
        if (rightValue instanceof SCDouble) {
            double rightValueDouble = ((SCDouble) rightValue).getNumber();
            return Double.compare(this.getNumber(), rightValueDouble) >= 0;
        }
        else if (rightValue instanceof SCInteger) {
            int rightValueInteger = ((SCInteger) rightValue).getNumber();
            return Double.compare( this.getNumber(), (double)rightValueInteger ) >= 0;
        }

        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">=", this.getType(), rightValue.getType());
    }

    @Override
    public boolean compareLessThanOrEqual(SCSimpleLiteral rightValue) throws MatrException.MatrOperationException {
        if (rightValue instanceof SCDouble) {
            double rightValueDouble = ((SCDouble) rightValue).getNumber();

            int result = Double.compare(this.getNumber(), rightValueDouble);

            return result <= 0;
        }
        else if (rightValue instanceof SCInteger) {
            int rightValueInteger = ((SCInteger) rightValue).getNumber();

            return Double.compare( this.getNumber(), (double)rightValueInteger ) <= 0;
        }

        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<=", this.getType(), rightValue.getType());
    }

    @Override
    public SCDataSourceTypes.DSBasicTypes getDSBasicTypes() {
        return SCDataSourceTypes.DSBasicTypes.DS_TYPE_DOUBLE;
    }

    /**
     * Comparator implementation: compares this value with the second argument.
     * @param o
     * @param t1
     * @return
     */
    @Override
    public int compare(Object o, Object t1) {
        // Only t1 is compared, against this instance; o is never read. A t1 that is not an
        // SCSimpleLiteral throws ClassCastException.
        return this.compare((SCSimpleLiteral) t1);
    }

    @Override
    public String getType() {
        return Enums.LiteralType.Double.toString();
    }

    @Override
    public boolean isComparable() {
        // Marks this literal as usable with the ordering comparisons above.
        return true;
    }

    @Override
    public boolean isNumeric() {
        return true;
    }

    @Override
    public boolean isPrimitive() {
        return true;
    }
}
