/*
 * Wraps a script module as a callable literal so rule expressions can read the module's variables
 * and call its functions. The constructor registers one method signature per module function.
 * Attribute access returns a variable reference tied to the module's local scope, and method calls
 * go to the superclass dispatcher. invokeFunctionCallSignature runs a function in a fresh scope
 * chained to the module scope and then the global scope. It checks the result against the declared
 * return type and records the module and function name on any failure.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrrulerunner.RuleHelper;
import com.calsavio.matrrulerunner.model.ISCCallable;
import com.calsavio.matrrulerunner.model.core.rule.SCScope;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCVarRef;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallAttribute;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallMethod;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallSignature;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.modules.SCFunction;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.modules.SCModule;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.modules.SCParameter;
import com.calsavio.matrutil.ContextInformation;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrUtils;
import com.rits.cloning.Cloner;

public class SCModuleLiteral extends SCSimpleCallableLiteral implements ISCCallable {

    /**
     * The wrapped module; null makes this literal count as null in isNull and equal to SCNull in
     * compareTo, but getType needs it non-null.
     */
    private SCModule module;

    public SCModuleLiteral(SCModule module) {
        this.module = module;
        registerDynamicMethods();
    }

    /**
     * Each signature array holds the function name at index 0, the parameter classes at index 1
     * and the parameter type names at index 3. Index 2 stays null here, whereas
     * SCPageFetcherLiteral fills it with a flag array. A function f(a, b) yields {"f", [class of
     * a's type literal, class of b's type literal], null, [a's type name, b's type name]}, and a
     * function without parameters gets an empty class array and a null index 3.
     */
    public void registerDynamicMethods()
    {
        for (SCFunction function : module.getFunctions()) {
            Object[] objs = new Object[4];
            objs[0] = function.getName();
            if (function.getParams() != null && function.getParams().size() > 0) {

                Class[] classes = new Class[function.getParams().size()];
                String[] typesClasses = new String[function.getParams().size()];
                for (int i = 0 ; i < function.getParams().size() ; i++){
                    SCParameter parameter = (SCParameter) function.getParams().get(i);
                    classes[i] = parameter.getType().getClass();
                    typesClasses[i] = ((SCLiteral)parameter.getType()).getType();
                }


                objs[1] = classes;
                objs[3] = typesClasses;
            } else {
                objs[1] = new Class[]{};
            }
            registerMethodToSignatureName(objs, function.getName());
        }
    }

    public SCModule getModule() {
        return module;
    }

    public void setModule(SCModule module) {
        this.module = module;
    }

    @Override
    public SCLiteral call(SCCallSignature callSignature) throws MatrException {
        if (callSignature instanceof SCCallAttribute) {
            SCCallAttribute attribute = (SCCallAttribute) callSignature;
            module.getLocalScope().getVariable(attribute.getName());
            SCVarRef ref = new SCVarRef(attribute.getName());
            ref.scope = module.getLocalScope();
            return ref;
        } else if (callSignature instanceof SCCallMethod){

            return super.call(callSignature);
        }
        return null;
    }

    @Override
    public boolean asBoolean() {
        return super.asBoolean();
    }


    /**
     * Arguments are bound by position to the declared parameter names in a new scope. More
     * arguments than parameters makes get(i) throw IndexOutOfBoundsException, while fewer leave
     * the remaining parameters unbound.
     */
    public SCLiteral invokeFunctionCallSignature(String functionName, Object[] params) throws MatrException {

        SCFunction function = (SCFunction) (module.getFunctionBySignature(functionName));
        SCScope scope = new SCScope();
        // The module scope is re-parented on every call, so lookups run from the call scope to the
        // module scope to the global scope.
        module.getLocalScope().parentScope = RuleHelper.globalScope;
        scope.parentScope = module.getLocalScope();
        for (int i = 0; i < params.length; i++) {
            SCParameter parameter = (SCParameter) function.getParams().get(i);
            scope.addNewValue(parameter.getName(), (SCLiteral) params[i]);
        }
        SCLiteral result;
        try {
            result = (SCLiteral) function.executeFunction(scope);
            if (result != null) {
                // A null result is rebuilt with the declared return type. For a function declared
                // to return Integer, the caller gets an SCNull whose getType is the Integer type
                // name.
                if (result instanceof SCNull) {

                    SCNull ret = new SCNull();
                    ret.setLiteralType(((SCLiteral) function.getReturns()).getType());
                    return ret;
                }

                // A non-null result must be type-compatible with the declared return type,
                // otherwise a function error naming both types is thrown.
                if (MatrUtils.isCompatibleType(result.getType(), ((SCLiteral) function.getReturns()).getType())) {
                    return result;
                } else {
                    MatrException exception = new MatrException.MatrFunctionError("Incompatible type returning '%s' from function '%s' of module '%s' with result type '%s'.", result.getType(), function.getName(), module.getName(), ((SCLiteral) function.getReturns()).getType());
                    ContextInformation.getInstance().setModuleFunctionAndName(module.getName(), function.getName());
                    throw exception;
                }
            } else {
                // A Java null result means no value was returned, which only a function declared
                // Void may do; it yields an untyped SCNull.
                if (((SCLiteral) function.getReturns()).getType().equals(Enums.LiteralType.Void.toString())) {
                    return new SCNull();
                } else {
                    MatrException exception = new MatrException.MatrFunctionError("Control has reached end of function '%s' of module '%s' without a return value.", function.getName(), module.getName());
                    ContextInformation.getInstance().setModuleFunctionAndName(module.getName(), function.getName());
                    throw exception;
                }
            }
        } catch (MatrException ex) {
            // Every MatrException leaving the body, including the two raised above, gets the
            // module and function name recorded in the shared context before it is rethrown.
            ContextInformation.getInstance().setModuleFunctionAndName(module.getName(), function.getName());
            throw ex;
        }
    }

    @Override
    public SCLiteral clone() {
        Cloner cloner = new Cloner();
        // Deep copy made with the Cloner library, so the wrapped module and everything it reaches
        // are copied rather than shared.
        SCModuleLiteral copy = cloner.deepClone(this);
        return copy;
    }

    @Override
    public boolean compareTo(SCSimpleLiteral literal) {
        try {
            if (this.getModule() == null && literal instanceof SCNull) {
                return true;
            }
            if (literal instanceof SCModuleLiteral) {
                if (isValidType(this, literal)) {
                    if (this.module.hashCode() == ((SCModuleLiteral) literal).getModule().hashCode()) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    @Override
    public int compare(SCSimpleLiteral literal) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "==", this.getType(), ((SCLiteral) literal).getType());
    }

    @Override
    public boolean compareGreaterThan(SCSimpleLiteral literal) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">", this.getType(), ((SCLiteral) literal).getType());
    }

    @Override
    public boolean compareLessThan(SCSimpleLiteral literal) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<", this.getType(), ((SCLiteral) literal).getType());
    }

    @Override
    public boolean compareGreaterThanOrEqual(SCSimpleLiteral literal) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">=", this.getType(), ((SCLiteral) literal).getType());
    }

    @Override
    public boolean compareLessThanOrEqual(SCSimpleLiteral literal) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<=", this.getType(), ((SCLiteral) literal).getType());
    }

    @Override
    public boolean isNull() {
        return module == null ? true : false;
    }

    @Override
    public SCLiteral evaluate() throws MatrException {
        return this;
    }

    @Override
    public SCLiteral call(SCCallSignature signature, SCLiteral extension) throws MatrException {
        return null;
    }

    @Override
    public String getType() {
        // A module named Pricing gives "Module(Pricing)"; a null module throws
        // NullPointerException here.
        return String.format("Module(%s)", getModule().getName());
    }
}
