/*
 * Contract for a named store of SCLiteral values. Plain values, variables tagged with a type ID
 * and constants are added by name; variables and constants are read back by name, and only
 * variables are removed one by one.
 */
package com.calsavio.matrrulerunner.model;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrutil.MatrException;

public interface ISCScope {

    void addValue(String name, SCLiteral literal) throws MatrException;

    void addVariable(String name, String typeID, SCLiteral literal) throws MatrException;

    void addConstant(String name, SCLiteral literal) throws MatrException;

    SCLiteral getVariable(String name) throws MatrException.MatrVariableException;

    SCLiteral getConstant(String name);

    void removeVariable(String name);

    void clean();
}
