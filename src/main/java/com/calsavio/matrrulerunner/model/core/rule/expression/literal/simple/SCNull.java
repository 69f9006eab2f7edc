/*
 * Represents a null value that can optionally carry a declared literal type. When that type is
 * set, getType reports it, so isNumeric, isString and isComparable answer as if the value had that
 * type. isNull stays true and asBoolean stays false either way. Only isEqualTo is registered as a
 * script-callable method.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrUtils;
import com.calsavio.matrutil.StringUtil;

/**
 * Class : SCNull.java <SCNull is a null literal>
 */
public class SCNull extends SCSimpleCallableLiteral {
    /**
     * Declared type of a typed null, set for example when a module function returns null. Left
     * null, getType falls back to the Null type name.
     */
    private String literalType;
    private Object value = null;

    public SCNull() {
        registerMethods();
    }

    @Override
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }


    @Override
    public String getType() {
        return getLiteralType() != null ? getLiteralType() : Enums.LiteralType.Null.toString();
    }

    public String getLiteralType() {
        return literalType;
    }

    public void setLiteralType(String literalType) {
        this.literalType = literalType;
    }

    /**
     * Registers isEqualTo with one parameter of any class, so a script can compare a null with any
     * value.
     */
    public void registerMethods() {
        Object[] objs = new Object[2];
        objs[0] = Enums.CallMethod.isEqualTo.toString();
        Class[] classes = {Object.class};
        objs[1] = classes;
        registerMethodToSignatureName(objs, Enums.CallMethod.isEqualTo.toString());
    }

    @Override
    public SCBoolean isEqualTo(Object object) throws MatrException {
        if (object instanceof SCNull) {
            return (new SCBoolean(Boolean.valueOf(true)));
        }
        return (new SCBoolean(Boolean.valueOf(false)));
    }


    @Override
    public boolean compareTo(SCSimpleLiteral otherVal) {
        if (otherVal instanceof SCNull) {
            if (StringUtil.isNullOrEmpty(((SCNull) otherVal).getLiteralType())) {
                return true;
            } else {
                String type = otherVal.getType();
                if (MatrUtils.isCompatibleType(getType(), type)) {
                    return true;
                } else {
                    return false;
                }

            }
        }
        return false;
    }


    @Override
    public boolean compareGreaterThan(SCSimpleLiteral other) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">", this.getType(), other.getType());
    }

    @Override
    public boolean compareLessThan(SCSimpleLiteral other) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<", this.getType(), other.getType());
    }

    @Override
    public boolean compareGreaterThanOrEqual(SCSimpleLiteral other) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">=", this.getType(), other.getType());
    }

    @Override
    public boolean compareLessThanOrEqual(SCSimpleLiteral other) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<=", this.getType(), other.getType());
    }

    @Override
    public boolean isNumeric() {
        return this.getType().equals(Enums.LiteralType.Integer.toString()) || this.getType().equals(Enums.LiteralType.Double.toString());
    }

    @Override
    public boolean isString() {
        return this.getType().equals(Enums.LiteralType.String.toString());
    }

    @Override
    public boolean isComparable() {
        return this.getType().equals(Enums.LiteralType.Integer.toString()) || this.getType().equals(Enums.LiteralType.Double.toString()) || this.getType().equals(Enums.LiteralType.String.toString()) || this.getType().equals(Enums.LiteralType.Date.toString());
    }


    @Override
    public boolean asBoolean() {
        return false;
    }


    @Override
    public boolean isNull() {
        return true;
    }
}
