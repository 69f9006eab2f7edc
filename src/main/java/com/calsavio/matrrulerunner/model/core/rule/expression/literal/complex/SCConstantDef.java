/*
 * Declares a named constant: evaluating it registers the value as a constant in the current scope,
 * after refusing any name that matches a loaded module, and every later assignment through it is
 * rejected.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex;

import com.calsavio.matrrulerunner.SCRuleRunnerRepository;
import com.calsavio.matrrulerunner.model.ISCAssignable;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModuleLiteral;
import com.calsavio.matrutil.MatrException;

public class SCConstantDef extends SCComplexLiteral implements ISCAssignable {
    private String name;
    private SCLiteral value;

    public SCConstantDef(String name, SCLiteral value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public SCLiteral evaluate() throws MatrException {

        // Module names are checked only when the repository has a module map; without one any name
        // is accepted.
        if (SCRuleRunnerRepository.getInstance().getModules() != null) {
            SCModuleLiteral module = (SCModuleLiteral) SCRuleRunnerRepository.getInstance().getModules().get(this.name);
            if (module != null)
                throw new MatrException.MatrModuleError("Constant '%s' can't be declared because it's a module name." ,this.name);
        }

        // The value stored is the one given to the constructor; it is not evaluated again here.
        this.scope.addConstant(this.name, value);
        return this;
    }

    /**
     * Constants are read-only, so assignment always throws.
     */
    public SCLiteral assignLiteral(SCLiteral literal) throws MatrException {
        throw new MatrException.MatrConstantException("Constant '%s' cannot be modified." ,this.name);
    }

}
