/*
 * Wraps a nullable Boolean as a callable rule literal. Each of the three constructors stores the
 * value and then calls registerMethods, which registers signatures for tostring and isEqualTo.
 * isEqualTo passes its argument to compareTo, which compares the wrapped values with
 * Objects.equals. compare and every relational comparison throw MatrOperationException, because
 * booleans have no ordering here. isNull, getType and getDSBasicTypes report the value's presence
 * and its literal and data-source types.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrdatasource.SCDataSourceTypes;
import com.calsavio.matrdatasource.SCIItemDataSourceObject;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.StringUtil;

import java.util.Objects;

/**
 * Boolean literal for the rule engine. The value may be null, so isBool can return null and
 * asBoolean and tostring can throw on a null value.
 */
public class SCBoolean extends SCSimpleCallableLiteral implements SCIItemDataSourceObject {
    /**
     * Null means no value. isBool returns it as is, isNull tests it, and compareTo reads it
     * through isBool.
     */
    private Boolean bool = null;
    /**
     * tostring clears this flag on entry and sets it only after its result is built. Otherwise it
     * changes only through setDidChange.
     */
    private boolean didChange = false;

    public SCBoolean(Boolean bool_) {
        bool = bool_;
        registerMethods();
    }

    /**
     * A null or empty string becomes "false". Any other text goes through Boolean.parseBoolean,
     * which gives true only for "true" in any letter case, so "yes" or "1" also give false.
     */
    public SCBoolean(String bool_) {
        if (StringUtil.isNullOrEmpty(bool_)) {
            bool_ = "false";
        }
        bool = Boolean.parseBoolean(bool_);
        registerMethods();
    }


    /**
     * The value stays null, so isNull returns true until setBool supplies one.
     */
    public SCBoolean() {
        bool = null;
        registerMethods();
    }

    public Boolean isBool() {
        return bool;
    }

    public void setBool(Boolean bool) {
        this.bool = bool;
    }

    public boolean isDidChange() {
        return didChange;
    }

    public void setDidChange(boolean didChange_) {
        this.didChange = didChange_;
    }

    /**
     * Each registration pairs a signature array with the name it is registered under. The array
     * holds the method name and its parameter types, and for isEqualTo also a one-element boolean
     * array and the accepted type name, taken from this literal's getType.
     */
    public void registerMethods() {
        Class<?>[] arguments_tostring = new Class<?>[0];
        Class<?>[] arguments_equal = new Class<?>[]{Object.class};

        registerMethodToSignatureName(
                new Object[]{"tostring", arguments_tostring},
                Enums.BooleanMethods.toString.toString());

        registerMethodToSignatureName(
                new Object[]{Enums.CallMethod.isEqualTo.toString(), arguments_equal, new boolean[]{true}, new String[]{getType()}},
                Enums.CallMethod.isEqualTo.toString());
    }

    /**
     * Example: a wrapped true gives the SCString "true". didChange is false while the string is
     * built and true once it exists.
     */
    public SCString tostring() {
        didChange = false;
        SCString result = new SCString(Boolean.toString(bool));
        didChange = true;
        return result;
    }

    /**
     * Any simple literal goes to compareTo, so an equal SCBoolean gives true and every other
     * literal type gives false. An argument that is not a simple literal also gives false. The
     * answer is wrapped in a new SCBoolean so the engine receives a literal.
     */
    @Override
    public SCBoolean isEqualTo(Object other) throws MatrException {
        if (other instanceof SCSimpleLiteral) {
            return new SCBoolean(compareTo((SCSimpleLiteral) other));
        }

        return new SCBoolean(false);
    }


    @Override
    public String getType() {
        return Enums.LiteralType.Bool.toString();
    }

    @Override
    public boolean isNull() {
        return bool == null;
    }

    @Override
    public boolean asBoolean() {
        return bool.booleanValue();
    }


    /**
     * Example: true against true gives true, and null against null also gives true through
     * Objects.equals. true against an SCString holding "true" gives false, because only SCBoolean
     * operands are compared.
     */
    @Override
    public boolean compareTo(SCSimpleLiteral otherValue) {
        if (otherValue instanceof SCBoolean) {
            Boolean otherBool = ((SCBoolean) otherValue).isBool();
            if (Objects.equals(isBool(), otherBool)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Every ordering call fails with an error naming both literal types. Here the message reports
     * the operator as "==", while the relational methods below report their own operator.
     */
    @Override
    public int compare(SCSimpleLiteral otherValue) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "==", getType(), otherValue.getType());
    }

    @Override
    public boolean isPrimitive() {
        return true;
    }

    @Override
    public boolean compareGreaterThan(SCSimpleLiteral otherValue) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">", getType(), otherValue.getType());
    }

    @Override
    public boolean compareLessThan(SCSimpleLiteral otherValue) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<", getType(), otherValue.getType());
    }

    @Override
    public boolean compareGreaterThanOrEqual(SCSimpleLiteral otherValue) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">=", getType(), otherValue.getType());
    }

    @Override
    public boolean compareLessThanOrEqual(SCSimpleLiteral otherValue) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<=", getType(), otherValue.getType());
    }

    @Override
    public SCDataSourceTypes.DSBasicTypes getDSBasicTypes(){
        return SCDataSourceTypes.DSBasicTypes.DS_TYPE_BOOLEAN;
    }
}
