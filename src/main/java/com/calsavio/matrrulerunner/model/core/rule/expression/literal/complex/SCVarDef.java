package com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex;

import com.calsavio.matrrulerunner.SCRuleRunnerRepository;
import com.calsavio.matrrulerunner.model.ISCAssignable;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModuleLiteral;
import com.calsavio.matrutil.MatrException;

/**
 * Declares a named variable of a type in the current scope, holding the initial value of that type
 * (a typed null, or an empty Array or Map). As the left side of an assignment it also gives the
 * variable its first value.
 */
public class SCVarDef extends SCComplexLiteral implements ISCAssignable {
    private String name;
    private String varType;
    private SCLiteral of;

    /**
     * of is the element type of an Array or Map variable and is null for other types.
     */
    public SCVarDef(String name, String varType, SCLiteral of) {
        this.name = name;
        this.varType = varType;
        this.of = of;
    }

    public String getName() {
        return name;
    }

    /**
     * Changing the type after construction takes effect only at the next evaluate, when the
     * variable is added to the scope.
     */
    public void setVarType(String varType) {
        this.varType = varType;
    }

    @Override
    public SCLiteral evaluate() throws MatrException {

        // A name already used by a loaded module cannot be reused as a variable.
        if (SCRuleRunnerRepository.getInstance().getModules() != null) {
            // Modules are looked up by name. Any module of that name blocks the declaration,
            // whatever the variable type.
            SCModuleLiteral module = (SCModuleLiteral) SCRuleRunnerRepository.getInstance().getModules().get(this.name);
            if (module != null)
                throw new MatrException.MatrModuleError("Variable '%s' can't be declared because it's a module name.", this.name);
        }

        // Reached only when no loaded module has the name; of is passed as given, null for
        // non-container types.
        this.scope.addVariable(this.name, this.varType, this.of);
        // Returns the definition, not a value, so the result can stand on the left of an
        // assignment.
        return this;
    }

    public SCLiteral assignLiteral(SCLiteral literal) throws MatrException {
        // Writes by name through the scope, as SCVarRef does, and returns the definition rather
        // than the stored value.
        this.scope.addValue(this.name, literal);
        return this;
    }

}
