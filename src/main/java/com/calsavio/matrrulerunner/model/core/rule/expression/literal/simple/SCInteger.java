/*
 * Wraps a nullable Integer as a rule-expression literal that rules can call methods on and compare
 * against other numeric literals. Each constructor passes its input through
 * NumberUtil.detectOverflowInt and then registers the rule-callable methods. Comparisons dispatch
 * on the other operand's runtime type. An SCInteger operand is compared as an int, and an SCDouble
 * operand is compared after widening this value to double with Double.compare. For any other type,
 * the ordering operators throw MatrOperationException, equality yields false, and compare returns
 * 1.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrdatasource.SCDataSourceTypes;
import com.calsavio.matrdatasource.SCIItemDataSourceObject;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.NumberUtil;

import java.util.Comparator;

public class SCInteger extends SCNumeric implements SCIItemDataSourceObject, Comparator {

    /**
     * A null value means no number, which isNull reports. The comparison and conversion methods
     * unbox it, so they need a non-null value.
     */
    protected Integer number = null;

    public SCInteger(Integer number) {
        super();
        this.number = NumberUtil.detectOverflowInt(number);
        this.registerMethods();
    }

    public SCInteger(Long number) {
        super();
        // Through a double, so a long outside the int range stops at the nearest bound.
        this.number = NumberUtil.detectOverflowInt(new Double(number).intValue());
        this.registerMethods();
    }

    public SCInteger(Double number) {
        super();
        // The double is truncated toward zero before the overflow check, so 7.8 is stored as 7.
        // Through a double, so a long outside the int range stops at the nearest bound.
        this.number = NumberUtil.detectOverflowInt(new Double(number).intValue());
        this.registerMethods();
    }

    public SCInteger(String string) {
        super();
        // An empty string gives a null number rather than an error. Any other text is parsed as a
        // double and then truncated, so "12.9" becomes 12. Non-numeric text makes
        // Double.parseDouble throw NumberFormatException.
        Double dbl = string.isEmpty() ? null : Double.parseDouble(string);
        this.number = NumberUtil.detectOverflowInt(dbl != null ? dbl.intValue() : null);
        this.registerMethods();
    }

    public SCInteger() {
        super();
        this.number = null;
        this.registerMethods();
    }

    public Integer getNumber() {
        return this.number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    @Override
    public boolean isPrimitive() {
        return true;
    }

    // Maps the callable rule methods (abs, tostring, isEqualTo) to their signatures
    public void registerMethods() {
        // The isEqualTo entry takes one Object parameter, while abs and tostring are registered
        // with empty signatures.
        Class<?>[] signature = {Object.class};
        Class<?>[] emptySig = {};
        // pt carries this literal's own type name, for example Enums.LiteralType.Integer, so it is
        // evaluated when registerMethods runs.
        String[] pt = {this.getType()};
        boolean[] pf = {true};
        this.registerMethodToSignatureName(new Object[]{Enums.IntegerMethods.abs.toString(), emptySig}, Enums.IntegerMethods.abs.toString());
        // The key is the literal "tostring", which matches the lowercase method below, while the
        // registered name comes from the enum.
        this.registerMethodToSignatureName(new Object[]{"tostring", emptySig}, Enums.IntegerMethods.toString.toString());
        this.registerMethodToSignatureName(new Object[]{Enums.CallMethod.isEqualTo.toString(), signature, pf, pt}, Enums.CallMethod.isEqualTo.toString());
    }

    public SCInteger abs() {
        // didChange is cleared first and set again only after the result is built. If the work
        // throws, for example because a null number is unboxed, the flag stays false.
        this.didChange = false;

        // The result is a new instance and this value is left unchanged. For example, -5 gives a
        // new SCInteger(5).
        Double number = (double) Math.abs(this.getNumber());

        SCInteger retVal = new SCInteger(number.intValue());
        this.didChange = true;

        return retVal;
    }

    public SCString tostring() {
        this.didChange = false;
        Integer n = new Integer(this.getNumber());
        SCString retVal = new SCString(n.toString());
        this.didChange = true;

        return retVal;
    }


    @Override
    public SCBoolean isEqualTo(Object compVal) throws MatrException {
        if (compVal instanceof SCSimpleLiteral) {
            // This tests equality, not order, so 3 equals an SCDouble of 3.0 and the result is
            // true. Other simple literal types give false.
            boolean hasEquality = this.compareTo((SCSimpleLiteral) compVal);
            return new SCBoolean(hasEquality);
        }
        // A non-literal argument, including null, yields false instead of an exception.
        return new SCBoolean(false);
    }

    @Override
    public String getType() {
        return Enums.LiteralType.Integer.toString();
    }

    @Override
    public boolean isNull() {
        return this.number == null;
    }

    @Override
    public boolean isNumeric() {
        return true;
    }

    @Override
    public boolean asBoolean() {
        // Zero maps to false and every other value maps to true, so -1 is true.
        return this.getNumber() != 0;
    }

    @Override
    public boolean compareTo(SCSimpleLiteral simpleLitObj) {
        if (simpleLitObj instanceof SCInteger) {
            int otherValue = ((SCInteger) simpleLitObj).getNumber();
            if (Integer.compare(this.getNumber().intValue(), otherValue) == 0) {
                return true;
            }

        } else if (simpleLitObj instanceof SCDouble) {
            double otherValue = ((SCDouble) simpleLitObj).getNumber();
            // Double.compare counts 0.0 and -0.0 as different, so an int 0 widened to 0.0 equals
            // 0.0 but not -0.0.
            if (Double.compare(new Double(this.getNumber()).doubleValue(), otherValue) == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int compare(SCSimpleLiteral simpleLitObj) {
        if (simpleLitObj instanceof SCInteger) {
            int otherValue = ((SCInteger) simpleLitObj).getNumber();
            return Integer.compare(this.getNumber(), otherValue);

        } else if (simpleLitObj instanceof SCDouble) {
            double otherValue = ((SCDouble) simpleLitObj).getNumber();
            return Double.compare(new Double(this.getNumber()), otherValue);

        }
        // Any other literal type makes this value order after the argument.
        return 1;

    }

    @Override
    public boolean compareGreaterThan(SCSimpleLiteral simpleLitObj) throws MatrException.MatrOperationException {
        if (simpleLitObj instanceof SCInteger) {
            int otherValue = ((SCInteger) simpleLitObj).getNumber();
            return Integer.compare(this.getNumber(), otherValue) > 0;

        } else if (simpleLitObj instanceof SCDouble) {
            double otherValue = ((SCDouble) simpleLitObj).getNumber();
            return Double.compare(new Double(this.getNumber()), otherValue) > 0;

        }
        // A mixed comparison with a non-numeric literal, such as a string, fails here. No false
        // result is returned for it.
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">",
                this.getType(), simpleLitObj.getType());
    }

    @Override
    public boolean compareLessThan(SCSimpleLiteral simpleLitObj) throws MatrException.MatrOperationException {
        if (simpleLitObj instanceof SCInteger) {
            int otherValue = ((SCInteger) simpleLitObj).getNumber();
            return Integer.compare(this.getNumber(), otherValue) < 0;

        } else if (simpleLitObj instanceof SCDouble) {
            double otherValue = ((SCDouble) simpleLitObj).getNumber();
            return Double.compare(new Double(this.getNumber()), otherValue) < 0;

        }
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<",
                this.getType(), simpleLitObj.getType());
    }

    @Override
    public boolean compareGreaterThanOrEqual(SCSimpleLiteral simpleLitObj) throws MatrException.MatrOperationException {
        if (simpleLitObj instanceof SCInteger) {
            int otherValue = ((SCInteger) simpleLitObj).getNumber();
            return Integer.compare(this.getNumber(), otherValue) >= 0;

        } else if (simpleLitObj instanceof SCDouble) {
            double otherValue = ((SCDouble) simpleLitObj).getNumber();
            return Double.compare(new Double(this.getNumber()), otherValue) >= 0;

        }
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">=",
                this.getType(), simpleLitObj.getType());
    }

    @Override
    public boolean compareLessThanOrEqual(SCSimpleLiteral simpleLitObj) throws MatrException.MatrOperationException {
        if (simpleLitObj instanceof SCInteger) {
            int otherValue = ((SCInteger) simpleLitObj).getNumber();
            return Integer.compare(this.getNumber(), otherValue) <= 0;

        } else if (simpleLitObj instanceof SCDouble) {
            double otherValue = ((SCDouble) simpleLitObj).getNumber();
            return Double.compare(new Double(this.getNumber()), otherValue) <= 0;

        }
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<=",
                this.getType(), simpleLitObj.getType());
    }

    @Override
    public SCDataSourceTypes.DSBasicTypes getDSBasicTypes() {
        return SCDataSourceTypes.DSBasicTypes.DS_TYPE_INTEGER;
    }

    @Override
    public int compare(Object o1, Object o2) {

        // Only o2 is read, and this instance acts as the left operand. o2 must be an
        // SCSimpleLiteral, or the cast throws ClassCastException.
        return this.compare((SCSimpleLiteral) o2);
    }

    @Override
    public boolean isComparable() {
        return true;
    }
}
