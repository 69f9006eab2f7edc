/*
 * Describes a rule-language function read from JSON and runs its body. executeFunction evaluates
 * each body expression in order against the caller's scope. A return inside the body ends the run
 * by throwing SCReturnException, and that exception's value becomes the result.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.modules;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calsavio.matrrulerunner.model.core.rule.SCScope;
import com.calsavio.matrrulerunner.model.core.rule.expression.SCExpression;
import com.calsavio.matrrulerunner.model.core.rule.expression.controlReturn.SCReturnException;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrutil.MatrException;

import java.util.List;

/**
 * Unknown JSON properties are skipped, so extra fields in a function definition do not fail
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SCFunction {

    private String name;
    private Object returns;
    /**
     * Holds the body expressions. executeFunction casts them to SCExpression, so each element must
     * be one.
     */
    private List<Object> content;
    private List<SCParameter> params;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getReturns() {
        return returns;
    }

    public void setReturns(Object returns) {
        this.returns = returns;
    }

    public List<Object> getContent() {
        return content;
    }

    public void setContent(List<Object> content) {
        this.content = content;
    }

    public List<SCParameter> getParams() {
        return params;
    }

    public void setParams(List<SCParameter> params) {
        this.params = params;
    }

    public SCLiteral executeFunction(SCScope containerScope) throws MatrException {

        SCLiteral functionReturnValue = null;

        // Every expression gets the same containerScope object, not a copy of it.
        // SCReturnException is caught first so a return stops the loop at once.
        try {
            //Loop content.
            for (SCExpression currentExpression : (List<SCExpression>) (List) this.getContent()) {
                //Set new scope with all variables included.
                currentExpression.scope = (containerScope);
                //Evaluate.
                currentExpression.evaluate();
            }
        } catch (SCReturnException returnException) {
            //Return a value.
            functionReturnValue = returnException.getReturnValue();
        } catch (MatrException exception) {
            throw exception;
        }

        // Stays null when the body finishes without a return.
        return functionReturnValue;
    }

}
