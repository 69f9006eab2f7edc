/*
 * Handles the initialize broker call: the constructor registers a one-string signature, and
 * execute hands the plain library name to RuleHelper.executeLibInit, then returns SCNull.
 */
package com.calsavio.matrcore.extension.core;

import com.calsavio.matrrulerunner.RuleHelper;
import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

public class RunInitService extends BrokerService implements ISCBrokerService{

	public RunInitService() {
		registerMethods();
	}
	
	private void registerMethods() {
		Class<?>[] _classNames = new Class<?>[]{SCString.class};
		boolean[] _classIsArray = new boolean[]{false};
		Object[] _temp = new Object[]{Enums.BrokerService.initialize.toString(), _classNames, _classIsArray};

		this.registerMethodToSignatureName(_temp, Enums.BrokerService.initialize.toString());
	}

	@Override
	public SCLiteral execute(Object[] parameterList) throws MatrException {
		// Assumes the argument list has at least one entry and that it is an SCString; otherwise
		// the index or the cast throws before RuleHelper is reached.
		SCString libraryName = (SCString) parameterList[0];


		RuleHelper.executeLibInit(libraryName.getString());

		return new SCNull();
	}
}
