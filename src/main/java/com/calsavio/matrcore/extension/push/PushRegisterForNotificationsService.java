package com.calsavio.matrcore.extension.push;

import android.content.Intent;

import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.push.GetTokenService;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrException;

/**
 * Starts registration for push notifications; no arguments.
 */
public class PushRegisterForNotificationsService extends BrokerService implements ISCBrokerService {

    /**
     * Constructor of the class
     */
    public PushRegisterForNotificationsService() {
        registerMethods();
    }

    private void registerMethods() {
        Class[] argumentTypes = new Class[]{};
        Object[] ids = new Object[]{Enums.BrokerService.registerForPushNotifications.toString(), argumentTypes};
        registerMethodToSignatureName(ids, Enums.BrokerService.registerForPushNotifications.toString());
    }

    /**
     * Executes the registerForPushNotifications method
     *
     * @param args list of arguments controlled and cast by the system
     * @return null
     * @throws MatrException can have several kind of Exceptions
     */
    @Override
    public SCLiteral execute(Object[] args) throws MatrException {
        // Token retrieval runs in GetTokenService, started here, so this call returns before any
        // token has been stored and an immediate isRegistered check may still answer false.
        MatrApp.getContext().startService(new Intent(MatrApp.getContext(), GetTokenService.class));
        return new SCNull();
    }
}
