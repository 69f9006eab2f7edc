/*
 * Lists devices through the async manager, with an optional map argument passed straight through.
 * Two signatures share the getDevices name: one with no parameters, and one with a single
 * mandatory SCMap whose values are typed String. execute picks the variant by argument count and
 * shows the loading indicator around the manager call, hiding it in finally.
 */
package com.calsavio.matrcore.extension.async;

import com.calsavio.matrrulerunner.SCAsyncManager;
import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCMap;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrLoadingIndicator;

/**
 * Rule broker service to list the available devices (asynchronously)
 * it has two variants:
 *  - Alternative one: no parameters.
 *  - Alternative two: a map of String values passed on to the async manager.
 */
public class AsyncGetDevicesService extends BrokerService implements ISCBrokerService {

    public AsyncGetDevicesService() {
        super();
        registerMethods();
    }

    private void registerMethods() {
        // Register new method 1 to signature
        Class<?>[] paramTypes = new Class<?>[0];

        // The first variant needs only the name and an empty type array.
        Object[] params = new Object[2];
        params[0] = Enums.BrokerService.getDevices.toString();
        params[1] = paramTypes;
        registerMethodToSignatureName(params, Enums.BrokerService.getDevices.toString());

        // Register new method 2 to signature
        paramTypes = new Class<?>[1];
        paramTypes[0] = SCMap.class;

        String[] typesNames = new String[1];
        typesNames[0] = Enums.LiteralType.String.toString();

        // Four entries: the name, parameter types, optional flags and runtime type names, here the
        // String type expected for the map's values.
        params = new Object[4];
        params[0] = Enums.BrokerService.getDevices.toString();
        params[1] = paramTypes;
        params[2] = new boolean[]{false};
        params[3] = typesNames;
        registerMethodToSignatureName(params, Enums.BrokerService.getDevices.toString());
    }


    @Override
    public SCLiteral execute(Object[] args) throws MatrException {
        MatrLoadingIndicator.getInstance().show();
        try {
            SCLiteral deviceList;

            // Any non-empty argument array is treated as the map variant. With zero arguments the
            // manager receives null instead of a map, so getDevices() becomes getDevices(null).
            if (args.length > 0) {
                SCMap capabilities = (SCMap) args[0];
                deviceList = SCAsyncManager.getInstance().getDevices(capabilities);
            } else {
                deviceList = SCAsyncManager.getInstance().getDevices(null);
            }
            return deviceList;
        } finally {
            MatrLoadingIndicator.getInstance().hide();
        }
    }

}
