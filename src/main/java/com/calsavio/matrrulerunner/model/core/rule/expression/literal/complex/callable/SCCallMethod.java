package com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable;

import com.calsavio.matrrulerunner.model.core.rule.expression.SCExpression;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.custom.Value;
import com.calsavio.matrutil.MatrException;

import java.util.List;

/**
 * Method call by name with its argument expressions. The arguments are kept unevaluated and are
 * only evaluated when the callable runs the method, in the scope this signature was given.
 */
public class SCCallMethod extends SCCallSignature {

    private List<SCExpression> params;

    /**
     * Needed by the parameter type checks, which instantiate every registered parameter class.
     */
    public SCCallMethod() {
    }

    public SCCallMethod(String name) {
        super(name);
    }

    public void setParams(List<SCExpression> params) {
        this.params = params;
    }

    /**
     * Evaluates every argument in order and reduces it to its simple literal. With rawValues the
     * plain Java values are returned instead (a String, an Integer, null for a null literal), as
     * HTTP services put them into the URL.
     */
    public Object[] getEvaluatedParams(boolean rawValues) throws MatrException {
        // params must have been set before this call; a null list throws NullPointerException
        // here.
        Object[] evaluatedParams = new Object[params.size()];

        for (int i = 0; i < params.size(); i++) {
            SCExpression param = params.get(i);
            // Each argument takes the scope of the call before evaluating, so its variables
            // resolve where the call was made.
            param.scope = this.scope;
            // Reducing to the simple literal turns references such as variables into their current
            // values.
            SCLiteral literal = param.evaluate().getSimpleLiteral();
            // Keeps argument order: evaluatedParams[i] is the result of params.get(i).
            evaluatedParams[i] = rawValues ? Value.getValue(literal) : literal;
        }

        return evaluatedParams;
    }
}
