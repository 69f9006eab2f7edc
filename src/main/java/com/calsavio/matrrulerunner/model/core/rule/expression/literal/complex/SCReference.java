/*
 * Resolves a bare name at evaluation time by searching three places in turn: registered modules,
 * then variables in the current scope, then constants. The first place that matches supplies the
 * result. If none matches, a MatrVariableException names the reference.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex;

import com.calsavio.matrrulerunner.SCRuleRunnerRepository;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModuleLiteral;
import com.calsavio.matrutil.MatrException;

public class SCReference extends SCComplexLiteral {

    private String value;

    public SCReference(String value) {
        this.value = value;
    }

    @Override
    public SCLiteral evaluate() throws MatrException {
        SCModuleLiteral module = (SCModuleLiteral) SCRuleRunnerRepository.getInstance().getModules().get(value);
        if (module != null) {
            return module;
        }

        //We check if it is a variable:
        SCVarRef varRef = new SCVarRef(value);
        varRef.scope = scope;
        // Calling getSimpleLiteral is only a probe: a MatrException from it means there is no such
        // variable, and control falls through to the constant lookup. An exception from
        // varRef.evaluate itself also reaches that fallback.
        try{
            varRef.getSimpleLiteral();
            return varRef.evaluate();
        }catch (MatrException exception) {
            SCConstantRef constRef = new SCConstantRef(value);
            constRef.scope = scope;
            SCLiteral literal = constRef.getSimpleLiteral();
            // A missing constant is reported here as null, not as an exception.
            if (literal == null) {
                throw new MatrException.MatrVariableException("Reference '%s' not found as module, constant or variable name.", varRef.getName());
            } else{
                return constRef.evaluate();
            }
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
