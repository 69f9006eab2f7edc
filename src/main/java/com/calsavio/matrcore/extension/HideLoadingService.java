/*
 * Broker service that hides the shared loading indicator and returns SCNull. Its constructor
 * registers one no-argument signature under the hideLoading name, which declares the method as
 * parameterless; execute itself ignores the arguments it receives.
 */
package com.calsavio.matrcore.extension;

import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrLoadingIndicator;

public class HideLoadingService extends BrokerService implements ISCBrokerService
{
    public HideLoadingService()
    {
        registerMethods();
    }
    private void registerMethods()
    {
        Class<?>[] emptyParams = new Class<?>[0];

        // A signature pairs the method name with its parameter types, which here are an empty
        // array.
        Object[] hideSignature = new Object[] {
                Enums.BrokerService.hideLoading.toString(),
                emptyParams
        };

        registerMethodToSignatureName(hideSignature,Enums.BrokerService.hideLoading.toString());
    }

    @Override
    public SCLiteral execute(Object[] arguments) throws MatrException
    {
        MatrLoadingIndicator.getInstance().hide();

        return new SCNull();
    }
}
