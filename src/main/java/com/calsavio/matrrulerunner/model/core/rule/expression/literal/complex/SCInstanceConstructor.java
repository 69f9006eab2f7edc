/*
 * Shared base for named-argument constructors such as Date(), DateFormatter(), Filter() and
 * PageFetcher(). It holds the argument expressions keyed by name. evaluateNumberOfParams checks
 * the keys against an allowed list, and evaluateParamName evaluates one argument in this scope and
 * enforces whether it is required, its allowed types and whether Null is allowed. Subclasses
 * supply the name used in error messages.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex;

import com.calsavio.matrrulerunner.model.core.rule.expression.SCExpression;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrutil.Enums.LiteralType;
import com.calsavio.matrutil.MatrException;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public abstract class SCInstanceConstructor extends SCComplexLiteral {

    protected LinkedHashMap<String,SCExpression> params;


    public void setParams(LinkedHashMap<String,SCExpression> params) {
        this.params = params;
    }

    /**
     * Despite its name, this checks only that every given key is allowed, not the count. Keys
     * {year, day} pass a list of seven names, and an unknown key fails. It reads params directly,
     * so params must be non-null.
     */
    public void evaluateNumberOfParams(ArrayList arguments) throws MatrException.MatrCallableMethodException {
        if (!arguments.containsAll(this.params.keySet())) {
            throw new MatrException.MatrCallableMethodException("Wrong number of arguments in call of method '%s'.", getConstructorName());
        }
    }

    /**
     * Returns null only for an absent optional argument. A Null literal passes the type check and
     * is then rejected unless supportsNullValue is true. On a type mismatch, the error message
     * shows only the first allowed type.
     */
    public SCSimpleLiteral evaluateParamName(String argumentName, boolean optional, boolean supportsNullValue, ArrayList<String> typesList) throws MatrException {

        if (this.params == null) {
            throw new MatrException.MatrCallableMethodException("Wrong number of arguments in call of method '%s'.", getConstructorName());
        }

        SCExpression exp = this.params.get(argumentName);
        if (exp == null && !optional) {
            throw new MatrException.MatrCallableMethodException("Wrong number of arguments in call of method '%s'.", getConstructorName());
        }


        SCSimpleLiteral literal = null;
        if (exp != null) {
            // The argument expression takes this constructor's scope before evaluation, so
            // variables in it resolve where the constructor call appears.
            exp.scope = this.scope;
            SCLiteral literalResult = exp.evaluate();
            literal = (SCSimpleLiteral)literalResult.getSimpleLiteral();
        }

        if (literal !=null && !typesList.contains(literal.getType()) && !literal.getType().equals(LiteralType.Null.toString())){
            throw new MatrException.MatrWrongTypeOfArgumentsException("Wrong '%s' argument type. Found '%s', required: '%s' in call of method '%s'.",
                    argumentName,literal.getType(),typesList.get(0),getConstructorName());
        }

        if (!(supportsNullValue) && (literal instanceof SCNull)){
            throw new MatrException.MatrNullException("Unsupported null value in '%s' argument of method '%s'.",argumentName,getConstructorName());
        }

        return literal;

    }

    protected abstract String getConstructorName();

}
