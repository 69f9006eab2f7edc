/*
 * Checks the arguments of a call to a callable literal against its expected parameter signature,
 * and builds the errors for calls that fail. validateParams is the entry point. It reads an info
 * array laid out as method name, parameter classes, nullable flags and parameter type names. It
 * runs the per-argument type checks, then the null checks, then element-type checks for collection
 * methods named in CallMethod. Each check returns normally on success and throws a MatrException
 * subtype on the first failure it finds. The remaining methods turn a missing variable, a missing
 * method or a wrong argument count into a message naming the module, namespace, service or type
 * involved.
 */
package com.calsavio.matrrulerunner;

import com.calsavio.matrrulerunner.model.ISCBrokerServiceLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallAttribute;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallSignature;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCCollection;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCEndpointLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCList;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCMap;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModuleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNumeric;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleCallableLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.custom.Value;
import com.calsavio.matrutil.Enums.CallMethod;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrException.MatrWrongTypeOfArgumentsException;
import com.calsavio.matrutil.MatrUtils;
import com.calsavio.matrutil.StringUtil;

/**
 * Contains methods for verifying all the Callable functions
 */
public class CallableValidationsHelper {
    /**
     * Shared instance created lazily by getInstance; the class holds no other state.
     */
    private static CallableValidationsHelper instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CallableValidationsHelper getInstance() {
        if (CallableValidationsHelper.instance == null) {
            CallableValidationsHelper.instance = new CallableValidationsHelper();
        }
        return CallableValidationsHelper.instance;
    }

    /**
     * Verifies all possible situations of errors in arguments when calling a Callable function.
     */
    public boolean validateParams(Object[] info, Object[] args, SCSimpleCallableLiteral literal) throws MatrException, InstantiationException, IllegalAccessException {
        // info[0] is the called method's name; validateWrongTypeOfArguments and
        // validateNullArguments read the other slots of the same array.
        String methodName = (String) info[0];
        // Type checks run first, and most of them let null arguments through, leaving those to
        // validateNullArguments.
        validateWrongTypeOfArguments(info, args, literal);
        validateNullArguments(info, args);
        // Collection checks apply only when the name matches a CallMethod constant and the target
        // literal has the matching collection type; any other call passes after the two checks
        // above.
        if (com.calsavio.matrutil.Enums.contains(com.calsavio.matrutil.Enums.CallMethod.class, methodName)) {
            switch (com.calsavio.matrutil.Enums.CallMethod.valueOf(methodName)) {
                case add:
                    if (literal instanceof SCList) {
                        validateCollectionParam(args[0], methodName, literal);
                    }
                    break;
                case get:
                    // On a map, get is checked only in its two-argument form, and then its second
                    // argument is compared with the map's element type.
                    if (literal instanceof SCMap && args.length == 2) {
                        validateCollectionParam(args[1], methodName, literal);
                    }
                    break;
                case set:
                    if (literal instanceof SCList) {
                        validateCollectionParam(args[1], methodName, literal);
                    }
                    break;
                case concat:
                    if (literal instanceof SCList) {
                        validateCollectionParam(args[0], methodName, literal);
                    }
                    break;
                case append:
                    if (literal instanceof SCList) {
                        validateCollectionParam(args[0], methodName, literal);
                    }
                    break;
                case setSelected:
                    if (literal instanceof SCList) {
                        // validateCollectionParam returns at once for setSelected, so this array
                        // check is the only one applied to its argument here.
                        if (!(args[0] instanceof SCList)) {
                            throw new MatrWrongTypeOfArgumentsException("Wrong '%s' argument type. Found '%s', required: '%s' in call of method '%s'.", MatrUtils.ordinal(1),
                                    ((SCLiteral) args[0]).getType(), com.calsavio.matrutil.Enums.LiteralType.Array.toString(), methodName);
                        }
                        validateCollectionParam(args[0], methodName, literal);
                    }
                    break;
                case indexOf:
                    if (literal instanceof SCList) {
                        validateCollectionParam(args[0], methodName, literal);
                    }
                    break;
                case push:
                    if (literal instanceof SCList) {
                        validateCollectionParam(args[0], methodName, literal);
                    }
                    break;
                case unshift:
                    if (literal instanceof SCList) {
                        validateCollectionParam(args[0], methodName, literal);
                    }
                    break;
            }
        }
        // Always true when reached; every failure leaves through an exception.
        return true;
    }

    /**
     * Checks if an argument parameter is null.
     */
    public boolean checkIfParamIsNull(SCSimpleLiteral param) {
        if (param.isNull()) {
            return true;
        }
        return false;
    }

    /**
     * Verifies if a argument is of invalid type with honors to the function or method.
     */
    public void validateWrongTypeArgumentObject(Object instance, Object arg, String paramName,
                                                String methodName, int index, SCSimpleCallableLiteral literal) throws MatrWrongTypeOfArgumentsException {
        // arg must be an SCSimpleLiteral; any other type fails this cast with ClassCastException.
        SCSimpleLiteral simpleLiteralArg = (SCSimpleLiteral) arg;
        // With no target literal, the expected type comes from the fresh instance of the parameter
        // class, refined by paramName.
        if (literal == null) {
            // The collection instance gets paramName as its element type through
            // Value.parseNullValue; this changes the same object the caller holds.
            if (instance instanceof SCCollection && !StringUtil.isNullOrEmpty(paramName)) {
                ((SCCollection) instance).setOf(Value.parseNullValue(paramName, null));
            } else if (instance instanceof SCModelLiteral) {
                // A model instance is replaced with one built from paramName; the replacement is
                // local to this method, so the caller's instance is unchanged.
                if (paramName != null) {
                    if (!StringUtil.isNullOrEmpty(paramName)) {
                        instance = new SCModelLiteral(paramName);
                    }
                }
            }
            SCSimpleLiteral simpleLiteralInstance = (SCSimpleLiteral) instance;
            if (!MatrUtils.isCompatibleType(simpleLiteralInstance.getType(), simpleLiteralArg.getType())) {
                // An incompatible null argument is not reported here; nulls are left to
                // validateNullArguments.
                if (!checkIfParamIsNull(simpleLiteralArg)) {
                    throw new MatrException.MatrWrongTypeOfArgumentsException("Wrong '%s' argument type. Found '%s', required: '%s' in call of method '%s'.", MatrUtils.ordinal(index + 1), simpleLiteralArg.getType(), simpleLiteralInstance.getType(), methodName);
                }
            }
        } else {
            // For module functions paramName is the declared type and is compared with the
            // argument's type directly.
            if (literal instanceof SCModuleLiteral) {
                if (!MatrUtils.isCompatibleType(simpleLiteralArg.getType(), paramName)) {
                    if (!checkIfParamIsNull(simpleLiteralArg)) {
                        throw new MatrWrongTypeOfArgumentsException("Wrong '%s' argument type. Found '%s', required: '%s' in call of function '%s' of module '%s'.", MatrUtils.ordinal(index + 1), simpleLiteralArg.getType(), paramName, methodName, ((SCModuleLiteral) literal).getModule().getName());
                    }
                }
            } else if (simpleLiteralArg instanceof SCCollection) {
                // A collection argument is compared with the target literal's own type, and unlike
                // the other branches there is no exemption for null.
                if (!MatrUtils.isCompatibleType(literal.getType(), simpleLiteralArg.getType())) {
                    throw new MatrWrongTypeOfArgumentsException("Wrong '%s' argument type. Found '%s', required: '%s' in call of method '%s'.", MatrUtils.ordinal(index + 1), simpleLiteralArg.getType(), literal.getType(), methodName);
                }
            } else if (!checkIfParamIsNull(simpleLiteralArg)) {
                // A non-null, non-collection argument must be compatible with the declared type
                // held in paramName.
                if (!MatrUtils.isCompatibleType(((SCLiteral) arg).getType(), paramName)) {
                    throw new MatrWrongTypeOfArgumentsException("Wrong '%s' argument type. Found '%s', required: '%s' in call of method '%s'.", MatrUtils.ordinal(index + 1), simpleLiteralArg.getType(), paramName, methodName);
                }
            } else {
                if (checkIfParamIsNull(simpleLiteralArg)) {
                    // A null argument is checked only when it carries a literal type, which must
                    // match the target literal's type; an untyped null passes.
                    if (((SCNull) simpleLiteralArg).getLiteralType() != null) {
                        if (!MatrUtils.isCompatibleType(literal.getType(), ((SCNull) arg).getLiteralType())) {
                            throw new MatrWrongTypeOfArgumentsException("Wrong '%s' argument type. Found '%s', required: '%s' in call of method '%s'.", MatrUtils.ordinal(index + 1), simpleLiteralArg.getType(), literal.getType(), methodName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Method to verify errors of the parameters in a method that handles a collection.
     */
    public void validateCollectionParam(Object arg, String methodName, SCSimpleCallableLiteral literal) throws MatrException.MatrCallableMethodException, MatrException.MatrNullException, MatrWrongTypeOfArgumentsException {
        // Nothing is checked when the name is empty or is setSelected.
        if (!StringUtil.isNullOrEmpty(methodName) && !methodName.equals(com.calsavio.matrutil.Enums.CallMethod.setSelected.toString())) {
            // An untyped null passes; a typed null falls through and is compared by its type like
            // any other value.
            if (arg instanceof SCNull && ((SCNull) arg).getLiteralType() == null) {
                return;
            }
            // concat and append take a whole collection, so the argument is compared with the
            // collection's own type rather than its element type.
            if ((methodName.equals(com.calsavio.matrutil.Enums.CallMethod.concat.toString()) && !MatrUtils.isCompatibleType(literal.getType(), ((SCLiteral) arg).getType()))
                    ||
                    (methodName.equals(com.calsavio.matrutil.Enums.CallMethod.append.toString()) && !MatrUtils.isCompatibleType(literal.getType(), ((SCLiteral) arg).getType()))
        ) {
                throw new MatrException.MatrCallableMethodException("Type mismatch adding an element value of different type in a collection.");
            }
            // For every other method the argument must match the element type returned by getOf().
            if (!methodName.equals(com.calsavio.matrutil.Enums.CallMethod.concat.toString()) && !methodName.equals(com.calsavio.matrutil.Enums.CallMethod.append.toString())) {
                String literalTypeStr = literal.getOf().getType();
                SCLiteral castArgToSCLiteral = (SCLiteral) arg;
                if (!MatrUtils.isCompatibleType(literalTypeStr, castArgToSCLiteral.getType())) {
                    // Every mismatch throws, and the exception depends on the method: add, set and
                    // push report a type mismatch on insertion, get on a map names the 2nd
                    // argument, and any other method, such as indexOf or unshift, names the 1st.
                    if (methodName.equals(com.calsavio.matrutil.Enums.CallMethod.add.toString()) || methodName.equals(CallMethod.set.toString()) || methodName.equals(CallMethod.push.toString())) {
                        throw new MatrException.MatrCallableMethodException("Type mismatch adding an element value of different type in a collection.");
                    }
                    if (methodName.equals(CallMethod.get.toString()) && literal instanceof SCMap) {
                        throw new MatrWrongTypeOfArgumentsException("Wrong '%s' argument type. Found '%s', required: '%s' in call of method '%s'.", MatrUtils.ordinal(2),
                                castArgToSCLiteral.getType(), literal.getOf().getType(), methodName);
                    }
                    throw new MatrWrongTypeOfArgumentsException("Wrong '%s' argument type. Found '%s', required: '%s' in call of method '%s'.", MatrUtils.ordinal(1),
                            castArgToSCLiteral.getType(), literal.getOf().getType(), methodName);
                }
            }
        }
    }

    /**
     * Compares the arguments types with the parameters types of a Callable function
     */
    public void validateWrongTypeOfArguments(Object[] info, Object[] args, SCSimpleCallableLiteral literal) throws IllegalAccessException, InstantiationException, MatrWrongTypeOfArgumentsException {
        // info[1] holds one class per parameter; each is instantiated to obtain the expected
        // literal type.
        Class<?>[] classes = (Class<?>[]) info[1];
        String methodName = (String) info[0];
        String[] typeNamesOfParameters = (String[]) info[3];
        // args is read at the same positions, so it must have at least as many entries as classes.
        for (int i = 0; i < classes.length; i++) {
            Class<?> cls = classes[i];
            Object arg = args[i];
            // With no type names in info[3], paramName is empty and the first check below is
            // skipped for every argument.
            String paramName = typeNamesOfParameters == null ? "" : typeNamesOfParameters[i];
            // Needs an accessible no-argument constructor; failures propagate as
            // InstantiationException or IllegalAccessException.
            Object instance = cls.newInstance();
            if (!StringUtil.isNullOrEmpty(paramName)) {
                validateWrongTypeArgumentObject(instance, arg, paramName, methodName, i, literal);
            }
            // This second check runs whether or not the first one ran, so an argument can be
            // rejected by either.
            if (instance instanceof SCSimpleLiteral) {
                // A parameter class named Object accepts any argument; so do arguments whose type
                // string equals the instance's or is Null.
                if (!cls.getSimpleName().equals("Object")) {
                    if (!((SCSimpleLiteral) instance).getType().equals(((SCSimpleLiteral) arg).getType())) {
                        if (!((SCSimpleLiteral) arg).getType().equals(com.calsavio.matrutil.Enums.LiteralType.Null.toString())) {
                            // Models accept any SCModelLiteral or SCNull argument even when the
                            // type strings differ, lists accept any SCList, and numeric parameters
                            // accept Integer or Double; any other type difference is an error.
                            if (instance instanceof SCModelLiteral) {
                                if ((!(arg instanceof SCModelLiteral)) &&
                                        (!(arg instanceof SCNull))) {
                                    throw new MatrException.MatrWrongTypeOfArgumentsException("Wrong '%s' argument type. Found '%s', required: '%s' in call of method '%s'.", MatrUtils.ordinal(i + 1), ((SCLiteral) arg).getType(), ((SCSimpleLiteral) instance).getType(), methodName);

                                }
                            } else if (instance instanceof SCList) {
                                if (!(arg instanceof SCList)) {
                                    throw new MatrWrongTypeOfArgumentsException("Wrong '%s' argument type. Found '%s', required: '%s' in call of method '%s'.", MatrUtils.ordinal(i + 1), ((SCLiteral) arg).getType(),
                                            com.calsavio.matrutil.Enums.LiteralType.Array.toString(), methodName);
                                }
                            } else if (instance instanceof SCNumeric) {
                                if (!((SCSimpleLiteral) arg).getType().equals(com.calsavio.matrutil.Enums.LiteralType.Integer.toString()) && !((SCSimpleLiteral) arg).getType().equals(com.calsavio.matrutil.Enums.LiteralType.Double.toString())) {
                                    throw new MatrWrongTypeOfArgumentsException("Wrong '%s' argument type. Found '%s', required: '%s' in call of method '%s'.", MatrUtils.ordinal(i + 1), ((SCLiteral) arg).getType(), com.calsavio.matrutil.Enums.LiteralType.Numeric.toString(), methodName);
                                }
                            } else {
                                throw new MatrWrongTypeOfArgumentsException("Wrong '%s' argument type. Found '%s', required: '%s' in call of method '%s'.", MatrUtils.ordinal(i + 1), ((SCLiteral) arg).getType(), ((SCSimpleLiteral) instance).getType(), methodName);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Verifies if exists any null when not expected in the arguments of a function.
     */
    public void validateNullArguments(Object[] info, Object[] args) throws MatrException.MatrNullException {
        // info[2] holds one flag per parameter, true where null is allowed; when the array itself
        // is null every argument may be null.
        boolean[] nullable = (boolean[]) info[2];
        Class<?>[] classes = (Class<?>[]) info[1];
        String methodName = (String) info[0];
        if (nullable != null) {
            for (int i = 0; i < classes.length; i++) {
                Object arg = args[i];
                // Each argument at a non-nullable position must be an SCSimpleLiteral whose
                // isNull() is false; the message gives its 1-based position through
                // MatrUtils.ordinal.
                if (!nullable[i]) {
                    if (checkIfParamIsNull((SCSimpleLiteral) arg)) {
                        throw new MatrException.MatrNullException("Unsupported null value in '%s' argument of method '%s'.", MatrUtils.ordinal(i + 1), methodName);
                    }
                }
            }
        }
    }

    /**
     * Generates a new Exception showing that a modules variable is not declared.
     */
    public MatrException validateVariableNotDeclaredModule(SCLiteral literal, SCLiteral attributeLiteral, MatrException e) {
        // Only an attribute read on a module whose error type is ReferenceNotFoundError is
        // rewritten into a MatrModuleError naming the variable and the module.
        if (attributeLiteral instanceof SCCallAttribute && literal instanceof SCModuleLiteral) {
            if (e.geTypeException().equals("ReferenceNotFoundError")) {
                return new MatrException.MatrModuleError("Variable '%s' not found in module '%s'.", ((SCCallAttribute) attributeLiteral).getName(),
                        ((SCModuleLiteral) literal).getModule().getName());
            }
        }
        // Any other case returns the given exception unchanged; the caller decides whether to
        // throw the result.
        return e;
    }

    /**
     * Generates a new Exception showing that a method is not declared.
     */
    public void validationMethodNotDeclared(SCCallSignature signature, SCSimpleLiteral literal) throws MatrException.MatrBrokerServiceException, MatrException.MatrCallableMethodException, MatrException.MatrFunctionError {
        // Always throws. The checks run in this order, so a literal matching several kinds gets
        // the first message: broker services name their namespace, endpoints their service,
        // modules their module.
        if (literal instanceof ISCBrokerServiceLiteral) {
            throw new MatrException.MatrBrokerServiceException("Broker service '%s' not found in namespace '%s'.", signature.getName(), ((ISCBrokerServiceLiteral) literal).getNameSpace());
        }
        if (literal instanceof SCEndpointLiteral) {
            throw new MatrException.MatrCallableMethodException("Method '%s' not found in class: '%s'.", signature.getName(), ((SCEndpointLiteral) literal).getService().getName());
        }
        if (literal instanceof SCModuleLiteral) {
            throw new MatrException.MatrFunctionError("Function '%s' not found in module '%s'.", signature.getName(), ((SCModuleLiteral) literal).getModule().getName());
        }
        // Any other literal is named by its type string.
        throw new MatrException.MatrCallableMethodException("Method '%s' not found in class: '%s'.", signature.getName(), literal.getType());
    }

    /**
     * Method that generates Exception if the number of parameters sent don't match with the method required parameters.
     */
    public void validateWrongNumberArgumentParamsInMethod(SCCallSignature signature, SCSimpleLiteral literal) throws MatrException.MatrCallableMethodException {
        // Always throws and compares no counts itself; only the message differs between module
        // functions and other methods.
        if (literal instanceof SCModuleLiteral) {
            throw new MatrException.MatrCallableMethodException("Wrong number of arguments in call of function '%s' of module '%s'.", signature.getName(), ((SCModuleLiteral) literal).getModule().getName());
        }
        throw new MatrException.MatrCallableMethodException("Wrong number of arguments in call of method '%s'.", signature.getName());
    }
}
