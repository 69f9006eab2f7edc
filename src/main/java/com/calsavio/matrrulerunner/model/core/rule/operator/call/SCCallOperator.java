/*
 * Evaluates the call/access operator between a target on the left and a call descriptor on the
 * right. It first rejects null targets with a MatrNullException whose message depends on whether
 * the left is an attribute, a variable reference or something else. For a method whose name
 * MatrUtils.isModifierMethod accepts, it invokes the callable and also passes the left literal.
 * Otherwise it unwraps both sides and calls the target with the signature. Any pairing these
 * branches do not match ends in a generic semantic error.
 */
package com.calsavio.matrrulerunner.model.core.rule.operator.call;

import com.calsavio.matrrulerunner.model.ISCCallable;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCAttributeLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCVarRef;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallAttribute;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallMethod;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallSignature;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCCollection;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrrulerunner.model.core.rule.operator.SCBinaryOperator;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrUtils;

public class SCCallOperator implements SCBinaryOperator {

    @Override
    public SCLiteral operate(SCLiteral left, SCLiteral right) throws MatrException {

        // Attribute targets count as null when their simple literal is SCNull or an
        // SCSimpleLiteral reporting isNull, and the error names the attribute.
        if (left instanceof SCAttributeLiteral
            && (left.getSimpleLiteral() instanceof SCNull
                || left.getSimpleLiteral() instanceof SCSimpleLiteral && ((SCSimpleLiteral) left.getSimpleLiteral()).isNull())) {
            throw new MatrException.MatrNullException(
                    "Error when trying to access a null reference in attribute name '%s'.",
                    ((SCAttributeLiteral) left).getAttribute().getName());
        } else if (left instanceof SCVarRef && ((left.getSimpleLiteral() instanceof SCNull)
                    || (left.getSimpleLiteral() instanceof SCModelLiteral
                        && (((SCModelLiteral) left.getSimpleLiteral()).getValue() == null))
                    || (left.getSimpleLiteral() instanceof SCCollection
                        && (((SCCollection) left.getSimpleLiteral()).getValue() == null)))) {
            // Variable references count as null when their value is SCNull, or an SCModelLiteral
            // or SCCollection holding a null value; the error names the variable.
            throw new MatrException.MatrNullException(
                    "Error when trying to access a null reference in variable name '%s'.",
                    ((SCVarRef) left).getName());

        } else if (left.getSimpleLiteral() instanceof SCNull
                   || (left.getSimpleLiteral() instanceof SCModelLiteral
                       && ((SCModelLiteral) left.getSimpleLiteral()).getValue() == null)
                   || (left.getSimpleLiteral() instanceof SCCollection
                       && ((SCCollection) left.getSimpleLiteral()).getValue() == null)) {
            // Uses the same null test as for variables but applies it to any other left literal,
            // so the message carries no name; the isNull check appears only in the attribute
            // branch.
            throw new MatrException.MatrNullException(
                    "Error when trying to access a null reference.");

            // send any do the internal service like invoke a callable to a
            // service
        } else if (isCallMethod(right) && !(left instanceof SCCallBrokerService)) {
            // call on object to execute any behavior
            if (left.getSimpleLiteral() instanceof ISCCallable
                && right.getSimpleLiteral() instanceof SCCallSignature) {
                // In the modifier-method branch the left literal is passed as a second argument to
                // call, unlike the access branch below. If the unwrapped types do not match,
                // control falls through to the final semantic error.
                return ((ISCCallable) left.getSimpleLiteral()).call(
                        (SCCallSignature) right.getSimpleLiteral(), left);
            }

        } else {
            // access to object to get any attribute or execute asessor in the
            // right value
            SCLiteral out = left.getSimpleLiteral();
            // This branch handles non-modifier calls, attribute access, and modifier methods whose
            // target is an SCCallBrokerService; both sides are first unwrapped to their simple
            // literals.
            SCLiteral nextExpression = right.getSimpleLiteral();

            // Attribute access on a string is rejected with an error naming the attribute, for
            // example reading a field from a text value.
            if ((out instanceof SCString && nextExpression instanceof SCCallAttribute)) {
                throw new MatrException.MatrSemanticException(
                        "SemanticError",
                        "Error when trying to invoke attribute '%s' on a non-model value.",
                        ((SCCallAttribute) nextExpression).getName());
            } else if (out instanceof ISCCallable && nextExpression instanceof SCCallSignature) {

                // Any callable target paired with a signature is called without the left wrapper;
                // every other pair falls through.
                return (((ISCCallable) out).call((SCCallSignature) nextExpression));
            }

        }

        // Reached when no branch returns, for example a modifier call whose target is not
        // ISCCallable, or a right operand that is not an SCCallSignature.
        throw new MatrException.MatrSemanticException("SemanticError",
                "Error trying to to do a call.");
    }

    @Override
    public boolean checkIfParamsNulls(SCSimpleLiteral left, SCSimpleLiteral right) {
        // Reports whether either simple operand is null, without throwing.
        return (left.isNull() || right.isNull());
    }

    /**
     * Returns true only for an SCCallMethod whose name MatrUtils.isModifierMethod accepts; any
     * other literal, including an SCCallAttribute, gives false.
     */
    public boolean isCallMethod(SCLiteral candidate) {
        if (candidate instanceof SCCallMethod
            && MatrUtils.isModifierMethod(((SCCallMethod) candidate).getName())) {
            return true;
        }
        return false;
    }
}
