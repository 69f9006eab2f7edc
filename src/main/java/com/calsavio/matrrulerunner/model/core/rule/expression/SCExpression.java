/*
 * Base of every evaluable rule node; the parent node must set scope before calling evaluate, which
 * may also throw a return signal.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression;

import com.calsavio.matrrulerunner.model.ISCScope;
import com.calsavio.matrrulerunner.model.core.rule.expression.controlReturn.SCReturnException;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrutil.MatrException;

public abstract class SCExpression {
	
	public ISCScope scope;
	
	public abstract SCLiteral evaluate() throws MatrException, SCReturnException;
}
