/*
 * Names a function inside a module and can either run it or check that it matches a required
 * signature. execute builds a call-operator expression, with the module as a reference on the left
 * and the function as a method call with parameters on the right, and passes it to RuleHelper to
 * run. The validate methods look the module up in SCRuleRunnerRepository and take the first
 * registered entry for the function name. They compare that entry's return type, argument classes
 * and model type names with what the caller requires, and throw MatrFunctionError, quoting the
 * expected signature text, at the first mismatch. Ordering comparisons between references always
 * throw.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrrulerunner.RuleHelper;
import com.calsavio.matrrulerunner.SCRuleRunnerRepository;
import com.calsavio.matrrulerunner.model.core.rule.expression.SCBinaryOperation;
import com.calsavio.matrrulerunner.model.core.rule.expression.SCExpression;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCReference;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallMethod;
import com.calsavio.matrrulerunner.model.core.rule.operator.call.SCCallOperator;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

import java.util.List;
import java.util.Map;

//reference to a function of a module, executed as a call [*moduleName*]*.*[*functionName*][*(*arguments...*)*]
public class SCFunctionReference extends SCSimpleCallableLiteral
{
    /**
     * Both names are set only through the constructor; the no-argument form leaves them null.
     */
    private String moduleName;
    private String functionName;

    public SCFunctionReference(){}

    public SCFunctionReference(String theModuleName, String theFunctionName)
    {
        moduleName = theModuleName;
        functionName = theFunctionName;
    }

    public String getModuleName()
    {
        return moduleName;
    }

    public String getFunctionName()
    {
        return functionName;
    }

    /**
     * Produces the same tree a rule would give for moduleName.functionName(params), so the
     * function runs through the normal call operator.
     */
    private SCExpression makeCallFunctionOperationWithParams(java.util.List params)
    {
        SCBinaryOperation binaryOperation = new SCBinaryOperation();
        binaryOperation.op = new SCCallOperator();

        binaryOperation.left = new SCReference(moduleName);

        SCCallMethod callMethod = new SCCallMethod(functionName);
        callMethod.setParams(params);

        binaryOperation.right = callMethod;

        return binaryOperation;
    }

    /**
     * Wraps the single call in a list because runFunctionWithExpressions takes a sequence of
     * expressions.
     */
    public void execute(java.util.List<SCLiteral> params)
    {
        SCExpression call = makeCallFunctionOperationWithParams(params);

        List expressionList = new java.util.ArrayList();
        expressionList.add(call);
        RuleHelper.getInstance().runFunctionWithExpressions(expressionList);
    }

    //validates the referenced function when it is invoked by an event
    public void validateFunctionExistenceForEventInvoke(String typeName, java.util.List<SCLiteral> arguments) throws MatrException
    {
        // Only this text is fixed here; the actual check uses the typeName and arguments passed
        // in, and the text appears only in the error message.
        String expectedSignature = "void function(Model aModel)";
        String comment = "event function invoke";
        validateFunctionExistence(typeName, arguments, comment, expectedSignature);
    }

    //validates the referenced function when it is invoked as a built in function
    public void validateFunctionExistenceForBuiltInEventInvoke(String typeName, java.util.List<SCLiteral> arguments, String expectedSignature) throws MatrException
    {
        String comment = "built in function";
        validateFunctionExistence(typeName, arguments, comment, expectedSignature);
    }

    /**
     * The return type is checked before the arguments, and each mismatch helper throws, so only
     * the first problem found is reported.
     */
    public void validateFunctionExistence(String returnTypeName, java.util.List<SCLiteral> arguments, String typeOfCall, String expectedSignature) throws MatrException
    {
        String callName = String.format("%s.%s()", this.moduleName, this.functionName);
        Map modules = SCRuleRunnerRepository.getInstance().getModules();
        SCModuleLiteral module = (SCModuleLiteral) modules.get(this.moduleName);
        if(null == module)
        {
            throw new MatrException.MatrModuleError("Module '%s' not found in event function invoke '%s'.", this.moduleName, callName);
        }
        // When a function is registered under this name more than once, only the first entry is
        // checked.
        List functions = module.methodForSignatureName(this.functionName);
        if (null == functions || functions.size() == 0)
        {
            throw new MatrException.MatrFunctionError("Function '%s' not found in module '%s' in event function invoke '%s'.", this.functionName, this.moduleName, callName);
        }
        // Return types are compared by type-name string, such as a required "void" against the
        // function's declared return literal type.
        SCLiteral returns = (SCLiteral) module.getModule().getFunctionBySignature(this.functionName).getReturns();
        if(!returns.getType().equals(returnTypeName))
        {
            // check return type
            showWrongSignatureInvokeFunctionException(typeOfCall, expectedSignature);
        }
        // Index 1 of the entry holds the argument classes and index 3 their type names, as the
        // casts below require.
        Object[] methodEntry = (Object[]) functions.get(0);
        //class array
        Class[] classes = (Class[])methodEntry[1];
        //class names array
        String[] argumentsMetaData = (String[])methodEntry[3];

        //check function arguments signature to make sure that call parameters and signature parameters length are the same
        if(classes.length != arguments.size())
        {
            // A count mismatch, such as one argument for a two-parameter function, fails before
            // any type is examined.
            showWrongSignatureInvokeFunctionException(typeOfCall, expectedSignature);
        }
        else
        {
            //if length are the same - check all parameters for a match between signature and function arguments in event function invoke
            for (int i = 0; i < arguments.size(); i++)
            {
                Class<?> argument = classes[i];
                SCLiteral argSource = arguments.get(i);
                // Runtime classes are compared by identity, so a subclass of the declared argument
                // class does not match; SCNull is the only exception and is accepted for any
                // parameter.
                Class<?> source = argSource.getClass();
                //SCNull is accepted for any argument
                if ((argument != source) && source != SCNull.class)
                {
                    showWrongSignatureInvokeFunctionException(typeOfCall, expectedSignature);
                }
                else
                {
                    //if native type does exist in signature, then we can check type names from source and from target
                    if(argument == SCModelLiteral.class && source != SCNull.class)
                    {
                        // For model parameters a non-null type name narrows the match: a function
                        // declared for models of type "Order" rejects a model literal of type
                        // "Customer", while a null name accepts any model.
                        String argumentName = argumentsMetaData[i];
                        if(null != argumentName && !argumentName.equals(arguments.get(i).getType()))
                        {
                            showWrongSignatureInvokeFunctionException(typeOfCall, expectedSignature);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike validateFunctionExistence, this compares the function against a target signature
     * given as Class objects and type names rather than live arguments, and it checks the return
     * type last.
     */
    public void validateSignature(String signatureTypeName, String expectedSignature, String targetFunctionReturn, Object[] targetFunctionParams, Object[] targetFunctionParamsTypeNames) throws MatrException.MatrModuleError, MatrException.MatrFunctionError
    {
        Map modules = SCRuleRunnerRepository.getInstance().getModules();
        SCModuleLiteral module = (SCModuleLiteral) modules.get(this.moduleName);
        if(null == module)
        {
            throw new MatrException.MatrModuleError("Module '%s' not found in function argument of '%s' call.", this.moduleName, signatureTypeName);
        }
        List functions = module.methodForSignatureName(this.functionName);
        if (null == functions || functions.size() == 0)
        {
            throw new MatrException.MatrFunctionError("Function '%s' not found in module '%s' in function argument of '%s' call.", this.functionName, this.moduleName, signatureTypeName);
        }
        // Uses the same entry layout as validateFunctionExistence, with index 1 holding the
        // argument classes and index 3 the type names.
        Object[] methodEntry = (Object[]) functions.get(0);
        //class array
        Class[] classes = (Class[])methodEntry[1];
        //class names array
        String[] classesMetaData = (String[])methodEntry[3];
        //check function arguments signature
        if(classes.length != targetFunctionParams.length)
        {
            showWrongSignatureException(signatureTypeName, expectedSignature);
        }
        else
        {

            // The target parameters must be the Class objects themselves, because they are
            // compared by identity with the registered classes.
            for (int i = 0; i < targetFunctionParams.length; i++)
            {
                Class<?> argument = classes[i];
                Object source =  targetFunctionParams[i];
                if (argument != source)
                {
                    showWrongSignatureException(signatureTypeName, expectedSignature);
                }
                else
                {
                    //if native type does exist in signature, then we can check type names from source and from target
                    if(argument == SCModelLiteral.class)
                    {
                        //this one can be null, in case that object is generic - Model, ...
                        String argument1 = classesMetaData[i];
                        // A type name is compared only when the registered signature gives one;
                        // the target's type name at the same index must then be equal to it.
                        if(null != argument1)
                        {
                            Object source1 =  targetFunctionParamsTypeNames[i];
                            if(!argument1.equals(source1))
                            {
                                showWrongSignatureException(signatureTypeName, expectedSignature);
                            }
                        }
                    }
                }
            }
        }

        //check return type
        SCLiteral returns = (SCLiteral) module.getModule().getFunctionBySignature(this.functionName).getReturns();
        // A function with a matching parameter list still fails here if its declared return type
        // name differs from targetFunctionReturn.
        if(!returns.getType().equals(targetFunctionReturn))
        {
            showWrongSignatureException(signatureTypeName, expectedSignature);
        }
    }

    /**
     * Always throws; callers use it as the failure exit, so no code after a failing check runs.
     */
    private void showWrongSignatureException(String callName, String expectedSignature) throws MatrException.MatrFunctionError
    {
        String currentSignature = String.format("%s.%s()", this.moduleName, this.functionName);
        throw new MatrException.MatrFunctionError("Wrong signature in function argument '%s' of '%s' call. Expected signature: '%s'.", currentSignature, callName, expectedSignature);
    }

    /**
     * Same as the helper above, but the message names the kind of call ("event function invoke" or
     * "built in function") instead of the calling signature.
     */
    private void showWrongSignatureInvokeFunctionException(String typeOfCall, String expectedSignature) throws MatrException.MatrFunctionError
    {
        String currentSignature = String.format("%s.%s()", this.moduleName, this.functionName);
        throw new MatrException.MatrFunctionError("Wrong signature in '%s' '%s'. Expected signature: '%s'.", typeOfCall, currentSignature, expectedSignature);
    }

    @Override
    public String getType()
    {
        return Enums.LiteralType.FunctionRef.toString();
    }

    /**
     * A reference is never null, even when built with the no-argument constructor.
     */
    @Override
    public boolean isNull()
    {
        return false;
    }

    @Override
    public boolean asBoolean()
    {
        return super.asBoolean();
    }

    @Override
    public boolean compareTo(SCSimpleLiteral another)
    {
        // Equal when both the module and function names match.
        return  (another instanceof SCFunctionReference)
                &&  java.util.Objects.equals(this.moduleName, ((SCFunctionReference) another).moduleName)
                &&  java.util.Objects.equals(this.functionName, ((SCFunctionReference) another).functionName);
    }

    /**
     * References support only equality; all four ordering comparisons throw MatrOperationException
     * naming the operator and both types.
     */
    @Override
    public boolean compareGreaterThan(SCSimpleLiteral another) throws MatrException.MatrOperationException
    {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">", this.getType(), another.getType());
    }

    @Override
    public boolean compareLessThan(SCSimpleLiteral another) throws MatrException.MatrOperationException
    {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<", this.getType(), another.getType());
    }

    @Override
    public boolean compareGreaterThanOrEqual(SCSimpleLiteral another) throws MatrException.MatrOperationException
    {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">=", this.getType(), another.getType());
    }

    @Override
    public boolean compareLessThanOrEqual(SCSimpleLiteral another) throws MatrException.MatrOperationException
    {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<=", this.getType(), another.getType());
    }
}
