/*
 * Base class for evaluated values: it reports no numeric, comparable, string or primitive nature,
 * an empty type and no element type, and evaluates to itself, so subclasses override only what
 * applies to them.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal;

import com.calsavio.matrdatasource.SCDataSourceTypes;
import com.calsavio.matrdatasource.SCIItemDataSourceObject;
import com.calsavio.matrrulerunner.model.core.rule.expression.SCExpression;
import com.calsavio.matrutil.MatrException;

public class SCLiteral extends SCExpression implements SCIItemDataSourceObject {
    public boolean isNumeric() {
        return false;
    }

    public boolean isComparable() {
        return false;
    }

    public boolean isString() {
        return false;
    }

    public boolean isPrimitive() {
        return false;
    }

    public String getType() {
        return "";
    }

    public SCLiteral getOf() {
        return null;
    }

    public String getTypeRoot() {
        return this.getType();
    }

    /**
     * Literals count as non-basic for data sources unless a subclass says otherwise.
     */
    @Override
    public SCDataSourceTypes.DSBasicTypes getDSBasicTypes() {
        return SCDataSourceTypes.DSBasicTypes.DS_TYPE_NONBASIC;
    }

    public SCLiteral evaluate() throws MatrException {
        return this;
    }

    /**
     * Callers use this to unwrap references to a plain value; the base class is already plain and
     * returns itself.
     */
    public SCLiteral getSimpleLiteral() throws MatrException.MatrVariableException {
        return this;
    }

}
