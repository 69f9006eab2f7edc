/*
 * Turns rule-engine steps (binary and unary operations, for and while loops, if blocks) into
 * readable text, writes each line to the Android log under the "MatrInfo" tag and appends it to
 * MatrException's error trace. The public methods keep no state. Each builds its text with
 * getInfoLiteral and getInfoOperator, which look up the runtime class's simple name in an enum and
 * return "?" when no mapping exists. For composite literals, the binary and unary methods first
 * recurse on the simple form, so the trace lists the simple form before the composite one.
 */
package com.calsavio.matrrulerunner;

import android.util.Log;

import com.calsavio.matrrulerunner.model.core.rule.expression.SCExpression;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCAttributeLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCIdentifier;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCVarDef;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCVarRef;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallAttribute;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallMethod;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDouble;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

public class SCInfo {

    /**
     * Each call adds one trace line for the given operands, and first one more for each level of
     * simplification. Example: if left is an SCVarRef named x whose getSimpleLiteral gives
     * SCInteger 3, and right is SCInteger 2, the trace gets "Integer(3) <sum symbol> Integer(2)"
     * and then "VarRef(x) <sum symbol> Integer(2)".
     */
    public void getBinaryInfo(SCLiteral left, Object opt, SCLiteral right) throws MatrException {
        try {
            //simple literal (ex: SCInteger, SCBoolean, SCModelLiteral, SCVarDef)
            SCLiteral simpleLeft = left.getSimpleLiteral();
            SCLiteral simpleRight = right.getSimpleLiteral();


            // Compares classes, not instances, so recursion stops once getSimpleLiteral returns an
            // object of the same class as its input. If either side differs, both sides are passed
            // down in their simple form.
            if (!left.getClass().equals(simpleLeft.getClass())
                    || !right.getClass().equals(simpleRight.getClass())) {
                //if it's a specialized (more complex instance, like SCVarDef extend SCLiteral (Complex in SC Literals))

                getBinaryInfo(simpleLeft, opt, simpleRight);
            }

            // An unknown literal or operator class shows as "?" here instead of throwing, because
            // both helpers catch their own exceptions.
            String infoStr = getInfoLiteral(left) + " " + getInfoOperator(opt) + " " +
                    getInfoLiteral(right);
            Log.i("MatrInfo", infoStr);

            // Each call appends, so a run of steps builds an ordered trace.
            MatrException.addErrorTrace(infoStr);

        } catch (Exception e) {

            // Rethrown unchanged, so a null operand's NullPointerException from getSimpleLiteral
            // reaches the caller.
            throw e;
        }
    }

    /**
     * Same simplify-then-describe recursion as getBinaryInfo, with a single operand and the
     * operator written after it.
     */
    public void getUnaryInfo(SCLiteral operand, Object opt) throws MatrException {
        try {
            //simple literal (ex: SCInteger, SCBoolean, SCModelLiteral, SCVarDef)
            SCLiteral simpleOperand = operand.getSimpleLiteral();

            if (!operand.getClass().equals(simpleOperand.getClass())) {

                getUnaryInfo(simpleOperand, opt);
            }

            String infoStr = getInfoLiteral(operand) + " " + getInfoOperator(opt);
            Log.i("MatrInfo", infoStr);

            MatrException.addErrorTrace(infoStr);

        } catch (Exception e) {

            throw e;
        }
    }

    /**
     * The iterable is described as given, without being simplified. For an SCInteger 2 at
     * iteration 0 the text is "FOR (Integer(2) in ITERABLE) DO {...} at iteration 0".
     */
    public void getForInfo(SCLiteral iterable, int iteration) {
        try {
            String infoStr = "FOR (" + getInfoLiteral(iterable) + " in ITERABLE) DO {...} at iteration " + iteration;
            Log.i("MatrInfo", infoStr);

            MatrException.addErrorTrace(infoStr);

        } catch (Exception e) {

            throw e;
        }
    }

    /**
     * Fixed text. The condition is not described because nothing is passed in.
     */
    public void getWhileInfo() {
        try {
            String infoStr = "WHILE condition DO {...}";
            Log.i("MatrInfo", infoStr);

            MatrException.addErrorTrace(infoStr);

        } catch (Exception e) {

            throw e;
        }
    }

    public void getIfInfo(Enums.IfBlock blk) {
        try {
            // An IfBlock value without a case keeps this empty text, and it is still logged and
            // added to the trace. A null blk makes the switch throw NullPointerException, which is
            // rethrown.
            String infoStr = "";

            switch (blk) {
                case IF: infoStr = "IF (condition)"; break;
                case THEN: infoStr = "IF (condition) THEN {...}"; break;
                case ELSE: infoStr = "IF (condition) THEN {...} ELSE {...}"; break;
                default: break;
            }

            Log.i("MatrInfo", infoStr);

            MatrException.addErrorTrace(infoStr);

        } catch (Exception e) {

            throw e;
        }
    }

    // Describes a literal by its class name; "?" when the class is unknown
    private String getInfoLiteral(SCExpression literal) {
        try {
            // valueOf throws IllegalArgumentException when the simple class name has no MatrClass
            // constant, for example a subclass not listed there. A null literal throws
            // NullPointerException. Both are caught below and give "?". Constant names must
            // therefore match class simple names exactly.
            Enums.MatrClass cls = Enums.MatrClass.valueOf(literal.getClass().getSimpleName());

            switch (cls) {
                case SCInteger: return "Integer(" + ((SCInteger) literal).getNumber() + ")";
                case SCDouble: return "Double(" + ((SCDouble) literal).getNumber() + ")";
                case SCBoolean: return "Boolean(" + ((SCBoolean) literal).isBool() + ")";
                case SCString: return "String(" + ((SCString) literal).getString() + ")";
                // Collections and storage types are named only by their kind; their contents are
                // not printed.
                case SCList: return "Array";
                case SCMap: return "Map";
                case SCNull: return "Null";
                // SCModelLiteral and SCIdentifier both print as "ID(...)" with a model name, so
                // the trace does not tell them apart.
                case SCModelLiteral: return "ID(" + ((SCModelLiteral) literal).getValue().getName() + ")";
                case SCEndpointLiteral: return Enums.MatrClass.SCEndpointLiteral.toString();
                case SCLocalPersistence: return Enums.MatrClass.SCLocalPersistence.toString();
                case SCLocalKeychain: return Enums.MatrClass.SCLocalKeychain.toString();
                case SCCloudPublicPersistence: return Enums.MatrClass.SCCloudPublicPersistence.toString();
                case SCCloudPrivatePersistence: return Enums.MatrClass.SCCloudPrivatePersistence.toString();
                case SCFilterLiteral: return Enums.MatrClass.SCFilterLiteral.toString();
                case SCPageFetcherLiteral: return Enums.MatrClass.SCPageFetcherLiteral.toString();

                case SCVarDef: return "VarDef(" + ((SCVarDef) literal).getName() + ")";
                case SCVarRef: return "VarRef(" + ((SCVarRef) literal).getName() + ")";
                case SCIdentifier: return "ID(" + ((SCIdentifier) literal).getModel().getName() + ")";

                case SCAttributeLiteral: return "Attribute(" + ((SCAttributeLiteral) literal).getAttribute().getName() + ")";

                case SCCallMethod: return "Method(" + ((SCCallMethod) literal).getName() + ")";
                case SCCallAttribute: return "Attribute(" + ((SCCallAttribute) literal).getName() + ")";
                case SCCallBrokerService: return "BrokerService";
                // MatrClass constants with no case here fall through to the "?" return.
                default: break;
            }

        } catch (Exception e) {
            // The exception is logged only outside stand-alone mode. In both modes the method
            // still returns "?".
            if (!Configuration.isStandaLoneMode()) {
                Log.e(getClass().getName(), e.getMessage(), e);
            }
        }

        return "?";
    }

    // Maps an operator instance to its modeller symbol; "?" when the class is unknown
    private String getInfoOperator(Object operator) {
        try {
            // Operators are matched by simple class name against MatrOperator, so any object is
            // accepted. An unmapped class or null gives "?" through the catch below.
            Enums.MatrOperator opt = Enums.MatrOperator.valueOf(operator.getClass().getSimpleName());

            switch (opt) {
                case SCAndOperator: return Enums.ModellerOperator.AND.toString();
                case SCOrOperator: return Enums.ModellerOperator.OR.toString();

                case SCAssignOperator: return Enums.ModellerOperator.ASSIGN.toString();
                case SCSumOperator: return Enums.ModellerOperator.PLUS.toString();
                case SCSubtractOperator: return Enums.ModellerOperator.MINUS.toString();
                case SCMultiplyOperator: return Enums.ModellerOperator.MULTIPLY.toString();
                case SCDivideOperator: return Enums.ModellerOperator.DIVIDE.toString();

                case SCEqualOperator: return Enums.ModellerOperator.EQ.toString();
                case SCNotEqualOperator: return Enums.ModellerOperator.NOT_EQ.toString();
                case SCGreaterThanOperator: return Enums.ModellerOperator.GT.toString();
                case SCGreaterThanOrEqualOperator: return Enums.ModellerOperator.GTE.toString();
                case SCLessThanOperator: return Enums.ModellerOperator.LT.toString();
                case SCLessThanOrEqualOperator: return Enums.ModellerOperator.LTE.toString();

                case SCCallOperator: return Enums.ModellerOperator.CALL.toString();
                case SCDecOperator: return Enums.ModellerOperator.DEC.toString();
                case SCIncOperator: return Enums.ModellerOperator.INC.toString();
                case SCNegOperator: return Enums.ModellerOperator.NEG.toString();
                case SCNotOperator: return Enums.ModellerOperator.NOT.toString();
                default: break;
            }

        } catch (Exception e) {
            if (!Configuration.isStandaLoneMode()) {
                Log.e(getClass().getName(), e.getMessage(), e);
            }
        }

        return "?";
    }
}
