/*
 * Holds named variables and constants for one level of rule execution and links to an optional
 * parent scope, so that names not found here are searched up the chain. Declaring a name checks
 * only this level, so a nested scope may reuse a name from an outer one. Assignment goes to the
 * nearest scope that declares the variable, and checks types before storing. Nested scopes are
 * built by callers such as conditional blocks, which set parentScope themselves and clear the
 * scope afterwards.
 */
package com.calsavio.matrrulerunner.model.core.rule;

import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.ISCScope;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCVarRef;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCCollection;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNumeric;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrrulerunner.model.custom.Value;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrUtils;

import java.util.LinkedHashMap;

public class SCScope implements ISCScope {

    /**
     * Both maps keep names in insertion order; a name may sit in only one of the two maps of the
     * same scope, as the add methods reject clashes.
     */
    private LinkedHashMap<String, SCLiteral> variables;
    private LinkedHashMap<String, SCLiteral> constants;
    /**
     * Public and assigned by the code that creates the scope; null marks the root, where
     * unresolved lookups and assignments end in an exception.
     */
    public ISCScope parentScope;

    public SCScope() {
        super();
        variables = new LinkedHashMap<String, SCLiteral>();
        constants = new LinkedHashMap<String, SCLiteral>();
    }

    /**
     * Declares a variable in this scope only, so a parent scope's variable of the same name is
     * shadowed rather than rejected. The stored literal comes from Value.parseValue using the
     * declared type and the default, not the default itself.
     */
    public void addVariable(String variableName, String type, SCLiteral defaultValue) throws MatrException {
        SCLiteral constant = constants.get(variableName);
        SCLiteral var = variables.get(variableName);

        if (constant != null || var != null) {
            if (var != null)
                throw new MatrException.MatrVariableException("Variable '%s' is duplicated.", variableName);
            else if (constant != null)
                throw new MatrException.MatrVariableException("Variable name ‘%s’ is already taken by a constant.", variableName);
        } else {
            // Model types must already be registered as data source templates before a variable of
            // that type can be declared.
            if (MatrUtils.isModel(type)) {
                Model model = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplate(type);
                if (model == null)
                    throw new MatrException.MatrModelNotFoundException("Model '%s' not found.", type);
            }

            var = Value.parseValue(null, type, defaultValue);
            variables.put(variableName, var);
        }

    }

    /**
     * Removes the variable from this scope only and does nothing when the name is absent; parent
     * scopes are untouched.
     */
    public void removeVariable(String variableName) {
        if (variables.containsKey(variableName))
            variables.remove(variableName);
    }

    /**
     * Searches only the variables maps, walking parents recursively; constants are never consulted
     * here. A name that is found locally returns its stored value even if that value is null,
     * while a null result from a parent is turned into an exception.
     */
    public SCLiteral getVariable(String variableName) throws MatrException.MatrVariableException {
        SCLiteral result = null;

        if (variables.containsKey(variableName)) {
            result = variables.get(variableName);
        } else if (parentScope != null) {
            result = parentScope.getVariable(variableName);
            if (result == null) {
                throw new MatrException.MatrVariableException("Reference '%s' not found as module, constant or variable name.", variableName);
            }
        } else {
            throw new MatrException.MatrVariableException("Reference '%s' not found as module, constant or variable name.", variableName);
        }

        return result;
    }

    /**
     * Puts the value directly, with no duplicate, constant or type checks, and overwrites any
     * existing entry.
     */
    public void addNewValue(String variableName, SCLiteral defaultValue){
        variables.put(variableName, defaultValue);
    }

    /**
     * Assigns to the nearest scope that declares the variable: it tries this scope, then delegates
     * the unevaluated value to the parent, and throws at the root. A variable reference on the
     * right side is resolved first, so the stored value is the referenced literal.
     */
    public void addValue(String variableName, SCLiteral defaultValue) throws MatrException {
        SCLiteral defaultEval;
        if (variables.containsKey(variableName)) {
            defaultEval = evaluateLiteralValue(defaultValue);
            // The Value.setOfEmptyValue check must pass before the value is considered; if it
            // fails, the assignment is rejected as a type mismatch before the compatibility test
            // below is reached.
            if(Value.setOfEmptyValue(variables.get(variableName), defaultEval)){
                Value.setTypeLiteralForNull(variables.get(variableName), defaultEval);
            } else {
                throw new MatrException.MatrVariableException("Type mismatch in variable '%s' of type '%s', when assigning value of type '%s'." , variableName, variables.get(variableName).getType(), defaultEval.getType());
            }

            if(variables.get(variableName) == null){
                variables.put(variableName, defaultEval);
            }else{
                String varType = variables.get(variableName).getType();
                // The incoming type must be compatible with the declared type of the current
                // value; numeric, null and collection values are passed through
                // Value.validateNumeric with the declared type, and any other kind is stored
                // unchanged.
                if(MatrUtils.isCompatibleType(defaultEval.getType(), varType)){
                    if(defaultEval instanceof SCNumeric || defaultEval instanceof SCNull){
                        variables.put(variableName, Value.validateNumeric(defaultEval, varType));
                    } else if(defaultEval instanceof SCCollection) {
                        Value.setOfForcedEmptyValue(variables.get(variableName), defaultEval);
                        variables.put(variableName, Value.validateNumeric(defaultEval, varType));
                    } else {
                        variables.put(variableName, defaultEval);
                    }
                }else {
                    throw new MatrException.MatrVariableException("Type mismatch in variable '%s' of type '%s', when assigning value of type '%s'." , variableName, varType, defaultEval.getType());
                }
            }
        } else if (parentScope != null) {
            parentScope.addValue(variableName, defaultValue);
        } else {
            throw new MatrException.MatrVariableException("Variable '%s' is not declared.", variableName);
        }
    }

    /**
     * Empties both maps but keeps parentScope, so the scope can be reused under the same parent.
     */
    public void clean() {
        variables.clear();
        constants.clear();
    }

    /**
     * Resolves a single level of reference through the reference's own scope, not this one;
     * non-reference literals are returned unchanged.
     */
    public SCLiteral evaluateLiteralValue(SCLiteral value) throws MatrException.MatrVariableException{
        if(value instanceof SCVarRef){
            SCVarRef varRef = ((SCVarRef) value);
            value = varRef.scope.getVariable(varRef.getName());
        }
        return value;
    }

    /**
     * Applies the same rules as addVariable, but the literal is stored as given, and the model
     * check uses the literal's own type.
     */
    public void addConstant(String constantName, SCLiteral literal) throws MatrException {
        SCLiteral constant = constants.get(constantName);
        SCLiteral variable = variables.get(constantName);

        if (constant != null || variable != null) {
            if (constant != null)
                throw new MatrException.MatrConstantException("Constant '%s' is duplicated.", constantName);
            else if (variable != null)
                throw new MatrException.MatrConstantException("Constant name '%s' is already taken by a variable.", constantName);
        } else {
            if (MatrUtils.isModel(literal.getType())) {
                Model model = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplate(literal.getType());
                if (model == null)
                    throw new MatrException.MatrModelNotFoundException("Model '%s' not found.", literal.getType());
            }
            constants.put(constantName, literal);
        }
    }

    /**
     * Unlike getVariable, returns null instead of throwing when no scope in the chain has the
     * constant.
     */
    public SCLiteral getConstant(String constantName) {
        SCLiteral result = null;

        if (constants.containsKey(constantName)) {
            result = constants.get(constantName);
        } else if (parentScope != null) {
            result = parentScope.getConstant(constantName);
        }

        return result;
    }
}
