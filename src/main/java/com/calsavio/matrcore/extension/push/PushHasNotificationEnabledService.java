package com.calsavio.matrcore.extension.push;

import androidx.core.app.NotificationManagerCompat;

import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrException;

/**
 * Reports whether the user currently allows notifications for this app; no arguments.
 */
public class PushHasNotificationEnabledService extends BrokerService implements ISCBrokerService {

    public PushHasNotificationEnabledService() {
        registerMethods();
    }

    private void registerMethods() {
        Class[] argumentTypes = new Class[]{};
        Object[] ids = new Object[]{Enums.BrokerService.isEnabled.toString(), argumentTypes};
        registerMethodToSignatureName(ids, Enums.BrokerService.isEnabled.toString());
    }

    /**
     * Checks if the app is enabled for notifications.
     *
     * @param args list of arguments controlled and cast by the system
     * @return whether notifications are enabled
     * @throws MatrException can have several kind of Exceptions
     */
    @Override
    public SCLiteral execute(Object[] args) throws MatrException {
        // Checks the app-level notification setting through the compat manager, with the
        // application context from MatrApp.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(MatrApp.getContext());
        boolean areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
        // Reflects the system setting only; it says nothing about whether a push token is
        // registered.
        return new SCBoolean(areNotificationsEnabled);
    }
}
