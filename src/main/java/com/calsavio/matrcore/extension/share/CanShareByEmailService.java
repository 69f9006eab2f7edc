/*
 * Tells a rule, as an SCBoolean, whether any installed activity accepts a plain-text ACTION_SEND
 * intent, so the rule can test this before calling shareByEmail. It takes no arguments and queries
 * the stored context's package manager.
 */
package com.calsavio.matrcore.extension.share;

import android.content.Context;
import android.content.Intent;

import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

/*
 *
 * Class - 'canShareByEmail' service
 *
 * */
public class CanShareByEmailService implements ISCBrokerService {

    private Context context;

    public CanShareByEmailService(Context application) {
        context = application;
    }

    @Override
    public SCLiteral execute(Object[] args) throws MatrException {
        // Only a null or empty argument array gets past this check; any argument at all, for
        // example an array of length 1, raises the call exception naming canShareByEmail.
        if (args != null && (args != null && args.length != 0)) {
            throw new MatrException.MatrCallableMethodException("Wrong number of arguments in call of method '%s'.",
                    Enums.BrokerService.canShareByEmail.toString());
        }
        // The same check as shareByEmail: some activity handles ACTION_SEND.
        return new SCBoolean(!context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SEND).setType("text/plain"), 0).isEmpty());
    }
}
