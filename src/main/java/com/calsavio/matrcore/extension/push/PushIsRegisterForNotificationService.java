package com.calsavio.matrcore.extension.push;

import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.push.TokenPreferences;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

/**
 * Reports registration by whether a push token is stored; no arguments.
 */
public class PushIsRegisterForNotificationService extends BrokerService implements ISCBrokerService {
    /**
     * Constructor of the class
     */
    public PushIsRegisterForNotificationService() {
        registerMethods();
    }

    private void registerMethods() {
        Class[] argumentTypes = new Class[]{};
        Object[] ids = new Object[]{Enums.BrokerService.isRegistered.toString(), argumentTypes};
        registerMethodToSignatureName(ids, Enums.BrokerService.isRegistered.toString());
    }


    /**
     * Executes the isRegisterForNotification method
     *
     * @param args list of arguments controlled and cast by the system
     * @return whether a push token is stored
     * @throws MatrException can have several kind of Exceptions
     */
    @Override
    public SCLiteral execute(Object[] args) throws MatrException {
        TokenPreferences tokenPreferences = new TokenPreferences();
        String token = tokenPreferences.getTokenFromPrefs();
        // Only the presence of a stored token is checked; its value is not validated or refreshed
        // here.
        if (token == null) {
            return new SCBoolean(false);
        } else {
            return new SCBoolean(true);
        }
    }
}
