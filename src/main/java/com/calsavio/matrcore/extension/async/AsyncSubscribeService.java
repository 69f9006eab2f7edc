/*
 * Exposes the subscribe broker call: the constructor registers a signature of a string and a
 * function reference, and execute passes the rule name and the reference to the shared
 * SCAsyncManager, showing the loading indicator only while that call runs.
 */
package com.calsavio.matrcore.extension.async;

import com.calsavio.matrrulerunner.SCAsyncManager;
import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCFunctionReference;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrLoadingIndicator;

public class AsyncSubscribeService extends BrokerService implements ISCBrokerService {
	public AsyncSubscribeService() {
		registerMethods();
	}

	@Override
	public SCLiteral execute(Object[] parameterList) throws MatrException {
		MatrLoadingIndicator.getInstance().show();
		try {
			SCString ruleName = (SCString) parameterList[0];
			// The reference is handed on as the literal object itself, not converted to a string
			// or evaluated here.
			SCFunctionReference onRule = (SCFunctionReference)parameterList[1];

			SCAsyncManager.getInstance().subscribe(ruleName.getString(),onRule);
			// Returns an SCNull literal rather than Java null, so the caller gets a literal back.
			return new SCNull();
		} finally {
			MatrLoadingIndicator.getInstance().hide();
		}
	}

	private void registerMethods() {
		Class<?>[] _classNames = new Class<?>[]{SCString.class, SCFunctionReference.class};
		boolean[] _classIsArray = new boolean[]{false, false};
		Object[] _temp = new Object[]{Enums.BrokerService.subscribe.toString(), _classNames, _classIsArray};

		this.registerMethodToSignatureName(_temp, Enums.BrokerService.subscribe.toString());
	}
}
