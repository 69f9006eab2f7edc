/*
 * Wraps a rule-runner error as a script value whose no-argument methods return its name, reason,
 * stack trace and HTTP error details as SCString or SCInteger literals. The name and reason come
 * from the constructor arguments or from the wrapped exception. The stack trace and HTTP details
 * are read from static MatrException accessors, not from this instance. Ordering comparisons
 * throw, and equality with any literal is false.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

public class SCException extends SCSimpleCallableLiteral {
    private Exception exception;
    private String name;
    private String reason;

    public SCException() {
        super();
        registerMethods();
    }

    public SCException(String name, String reason) {
        super();
        this.name = name;
        this.reason = reason;
        registerMethods();
    }

    /**
     * The argument must be a MatrException; any other type fails the cast with ClassCastException.
     */
    public SCException(Exception exception) {
        super();
        this.exception = exception;
        this.name = ((MatrException) this.exception).getName();
        this.reason = ((MatrException) this.exception).getReason();
        registerMethods();
    }

    public void registerMethods() {
        // All five methods take no parameters, so they share one empty signature array.
        Class[] blankParams = new Class[0];
        registerMethodToSignatureName(new Object[]{Enums.ExceptionMethods.name.toString(), blankParams}, Enums.ExceptionMethods.name.toString());
        registerMethodToSignatureName(new Object[]{Enums.ExceptionMethods.stackTrace.toString(), blankParams}, Enums.ExceptionMethods.stackTrace.toString());
        registerMethodToSignatureName(new Object[]{Enums.ExceptionMethods.httpErrorMessage.toString(), blankParams}, Enums.ExceptionMethods.httpErrorMessage.toString());
        registerMethodToSignatureName(new Object[]{Enums.ExceptionMethods.httpStatusCode.toString(), blankParams}, Enums.ExceptionMethods.httpStatusCode.toString());
        registerMethodToSignatureName(new Object[]{Enums.ExceptionMethods.reason.toString(), blankParams}, Enums.ExceptionMethods.reason.toString());
    }
    
    public SCString name() {
        return new SCString(name);
    }

    public SCString stackTrace() {
        // Reads MatrException's static error trace at call time rather than the exception field.
        return new SCString(MatrException.getErrorTrace().toString());
    }

    public SCString httpErrorMessage() {
        // A null HTTP message becomes an empty string, so scripts get an SCString either way.
        return new SCString(MatrException.getHTTPErrorMessage() != null ? MatrException.getHTTPErrorMessage() : "");
    }

    public SCInteger httpStatusCode() {
        // A null status code becomes -1, so scripts can test for a missing code with an integer
        // comparison.
        return new SCInteger(MatrException.getHTTPErrorCode() != null ? MatrException.getHTTPErrorCode() : -1);
    }

    public SCString reason() {
        return new SCString(reason);
    }

    @Override
    public boolean compareGreaterThan(SCSimpleLiteral right) throws MatrException.MatrOperationException {
        // None of the four ordering operators is defined for exceptions; each throws an operation
        // error naming the operator and both types.
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">", getType(), right.getType());
    }

    @Override
    public boolean compareLessThan(SCSimpleLiteral right) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<", getType(), right.getType());
    }

    @Override
    public boolean compareGreaterThanOrEqual(SCSimpleLiteral right) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">=", getType(), right.getType());
    }

    @Override
    public boolean compareLessThanOrEqual(SCSimpleLiteral right) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<=", getType(), right.getType());
    }

    @Override
    public String getType() {
        return Enums.LiteralType.Exception.toString();
    }

    @Override
    public boolean compareTo(SCSimpleLiteral secondOperand) {
        // Equality always fails, so an exception matches no literal, not even itself.
        return false;
    }
}
