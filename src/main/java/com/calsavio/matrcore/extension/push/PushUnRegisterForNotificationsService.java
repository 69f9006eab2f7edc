package com.calsavio.matrcore.extension.push;

import android.content.Intent;

import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.push.DeleteTokenService;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrException;

/**
 * Starts removal of push registration; no arguments.
 */
public class PushUnRegisterForNotificationsService extends BrokerService implements ISCBrokerService {

    /**
     * Constructor of the class
     */
    public PushUnRegisterForNotificationsService() {
        registerMethods();
    }

    private void registerMethods() {
        Class[] argumentTypes = new Class[]{};
        Object[] ids = new Object[]{Enums.BrokerService.unregisterForPushNotifications.toString(), argumentTypes};
        registerMethodToSignatureName(ids, Enums.BrokerService.unregisterForPushNotifications.toString());
    }

    /**
     * Executes the unregisterForPushNotifications method
     *
     * @param args list of arguments controlled and cast by the system
     * @return null
     * @throws MatrException can have several kind of Exceptions
     */
    @Override
    public SCLiteral execute(Object[] args) throws MatrException {
        // Deletion runs in DeleteTokenService, started here, so this call returns before the token
        // is removed and isRegistered may still answer true for a while.
        MatrApp.getContext().startService(new Intent(MatrApp.getContext(), DeleteTokenService.class));
        return new SCNull();
    }
}
