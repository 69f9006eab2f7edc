package com.calsavio.matrcore.extension.async;

import com.calsavio.matrrulerunner.SCAsyncManager;
import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCMap;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrLoadingIndicator;

/**
 * Rule broker service to be able to initialize the underlying communication technology
 * May or may not receive a map of String values with the metadata used for initialization.
 */
public class AsyncInitializeService extends BrokerService implements ISCBrokerService {

    public AsyncInitializeService() {
        super();
        registerMethods();
    }

    private void registerMethods() {
        // Register new method 1 to signature
        Class<?>[] paramTypes = new Class<?>[0];

        Object[] params = new Object[2];
        params[0] = Enums.BrokerService.initialize.toString();
        params[1] = paramTypes;
        registerMethodToSignatureName(params, Enums.BrokerService.initialize.toString());

        // Register new method 2 to signature (no optional flags given)
        paramTypes = new Class<?>[1];
        paramTypes[0] = SCMap.class;

        String[] typesNames = new String[1];
        typesNames[0] = Enums.LiteralType.String.toString();

        params = new Object[4];
        params[0] = Enums.BrokerService.initialize.toString();
        params[1] = paramTypes;
        params[3] = typesNames;
        registerMethodToSignatureName(params, Enums.BrokerService.initialize.toString());
    }

    @Override
    public SCLiteral execute(Object[] args) throws MatrException {
        MatrLoadingIndicator.getInstance().show();
        try {
            SCLiteral model = null;

            if (args.length > 0) {
                // Cast to SCSimpleLiteral rather than SCMap, so any simple literal that gets through
                // registration is forwarded.
                SCSimpleLiteral params = (SCSimpleLiteral) args[0];
                // The cast requires the manager to return an SCModelLiteral or null; anything else
                // raises ClassCastException.
                model = (SCModelLiteral) SCAsyncManager.getInstance().initialize(params);
            }
            else {
                model = (SCModelLiteral) SCAsyncManager.getInstance().initialize(null);
            }
            return model;
        } finally {
            MatrLoadingIndicator.getInstance().hide();
        }
    }

}
