/*
 * Describes a module of variables and functions read from JSON. setScopes builds a fresh local
 * scope whose parent is the global scope from RuleHelper and evaluates each variable definition
 * into it. Until it runs, getLocalScope returns null. Calling it again replaces the scope and
 * re-evaluates every variable. getFunctionBySignature finds a function by exact name.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.modules;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calsavio.matrrulerunner.RuleHelper;
import com.calsavio.matrrulerunner.model.core.rule.SCScope;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCVarDef;
import com.calsavio.matrutil.MatrException;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SCModule {

    private String name;
    private List<Object> variables;
    private List<SCFunction> functions;
    /**
     * Built at run time by setScopes, so Jackson neither reads nor writes it.
     */
    @JsonIgnore
    private SCScope localScope;

    public void setScopes() throws MatrException {

       this.localScope = new SCScope();
       this.localScope.parentScope = RuleHelper.globalScope;//Set parent scope at top.

       // Each element must be an SCVarDef. Definitions are evaluated in list order into the new
       // scope.
       for (SCVarDef variable : (List<SCVarDef>) (List) this.variables) {
            variable.scope = this.localScope;
            variable.evaluate();
       }
    }

    public SCScope getLocalScope() {
        return localScope;
    }

    public void setLocalScope(SCScope localScope) {
        this.localScope = localScope;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Object> getVariables() {
        return variables;
    }

    public void setVariables(List<Object> variables) {
        this.variables = variables;
    }

    public List<SCFunction> getFunctions() {
        return functions;
    }

    public void setFunctions(List<SCFunction> functions) {
        this.functions = functions;
    }

    /**
     * Returns the first function whose name equals the signature exactly, or null when none
     * matches. The functions list must have been set first.
     */
    public SCFunction getFunctionBySignature(String signature) {

        for (SCFunction function : getFunctions()) {
            if(function.getName().equals(signature)) {
                return function;
            }
        }

        return null;
    }

}
