/*
 * Runs the shareByEmail rule call. It requires an activity on the navigation stack, validates the
 * recipient list, subject and body, and checks that some app accepts a plain-text send. It then
 * opens an SCUIShareView and blocks the calling thread until finish() is called. execute resets
 * the lock-guarded finished flag before opening the view, and finish() sets it afterwards. Input
 * that fails validation runs through a chain of checks that picks which exception to throw.
 */
package com.calsavio.matrcore.extension.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCList;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCShareConfigure;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrui.share.SCUIShareView;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.IShare;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrNavigationStack;
import com.calsavio.matrutil.MatrUtils;

import java.util.List;

/*
 * Class - 'shareByEmail' service
 *
 * */

public class ShareByEmailService extends BrokerService implements ISCBrokerService, IShare {

    private Context context;

    /**
     * Monitor shared by execute and finish(); being public, other code can also synchronize on it.
     */
    public final Object lock = new Object();

    /**
     * Set by finish(); it is read and written only while lock is held.
     */
    private boolean finished;

    public ShareByEmailService(Context context) {
        this.context = context;
        registerMethods();
    }

    private void registerMethods() {
        // Arguments by position are recipients, subject and body. Recipients is typed Object so
        // that execute can tell an SCList from an SCNull or another literal itself. The flag array
        // has one entry per argument, in the same order, and only the first is true.
        Class[] argsTypes = new Class[]{Object.class, SCString.class, SCString.class};
        Object[] argumentsParams = new Object[]{Enums.BrokerService.shareByEmail.toString(), argsTypes, new boolean[]{true, false, false}};
        registerMethodToSignatureName(argumentsParams, Enums.BrokerService.shareByEmail.toString());
    }

    @Override
    public SCLiteral execute(Object[] arguments) throws MatrException {

        // Checked before any argument is read, so a call outside the stack fails here whatever it
        // was passed.
        if (!MatrNavigationStack.hasActivityInStack()) {
            throw new MatrException.MatrNavigateException("Error when trying to execute '%s' action outside application navigation stack.",
                    Enums.BrokerService.shareByEmail.toString());
        }

        Object emails = arguments[0];
        Object subject = arguments[1];
        Object shareContent = arguments[2];

        // Only a list whose element type is String and whose contents are non-null, with SCString
        // subject and body, reaches the share; any other input skips to the checks below.
        if (emails instanceof SCList) {
            if (((SCList) emails).getOf().getType().equals(Enums.LiteralType.String.toString()) &&
                    ((SCList) emails).getList() != null && subject instanceof SCString && shareContent instanceof SCString) {
                if(isMailClientPresent()) {
                    SCShareConfigure shareConfigure = new SCShareConfigure();
                    shareConfigure.setEmailAddresses(emails);
                    shareConfigure.setSubject((SCString) subject);
                    shareConfigure.setText((SCString) shareContent);
                    // Cleared before the view opens, so a finish() left over from an earlier call
                    // cannot end this wait early.
                    synchronized (lock) {
                        finished = false;
                    }
                    // This service is handed to the view as the IShare whose finish() releases the
                    // wait below.
                    new SCUIShareView(shareConfigure, context, this).share();
                    synchronized (lock) {
                        try {
                            // Loops so that a wakeup before the flag is set sends the thread back
                            // to waiting. An interrupt ends the wait and is logged unless in
                            // standalone mode; the call still returns SCNull.
                            while (!finished) {
                                lock.wait();
                            }
                        } catch (InterruptedException e) {
                            if (!Configuration.isStandaLoneMode()) {
                                Log.e(this.getClass().getName(), e.getMessage(), e);
                            }
                        }
                    }
                    return new SCNull();
                }
                else {
                    throw new MatrException.MatrShareException("User has not set up the device for sending email.");
                }
            }
        }

        // The checks run in order: wrong element type, then a value that is neither a list nor
        // null, then null or a list with null contents.
        if (emails instanceof SCList && !((SCList) emails).getOf().getType().equals(Enums.LiteralType.String.toString())) {
            throw new MatrException.MatrWrongTypeOfArgumentsException("Wrong '%s' argument type. Found '%s', required: '%s' in call of method '%s'.",
                    MatrUtils.ordinal(1), ((SCLiteral) emails).getType(), "Array<String>", Enums.BrokerService.shareByEmail.toString());
        }

        if(!(emails instanceof SCList) && !(emails instanceof SCNull)) {
            throw new MatrException.MatrWrongTypeOfArgumentsException("Wrong '%s' argument type. Found '%s', required: '%s' in call of method '%s'.",
                    MatrUtils.ordinal(1), ((SCLiteral) emails).getType(), "Array<String>", Enums.BrokerService.shareByEmail.toString());
        }

        if (emails instanceof SCNull || (emails instanceof SCList && ((SCList) emails).getList() == null)) {
            throw new MatrException.MatrNullException("Unsupported null value in '%s' argument of method '%s'.",
                    MatrUtils.ordinal(1), Enums.BrokerService.shareByEmail.toString());
        }

        // Reached only by a String list with non-null contents whose subject or body is not an
        // SCString.
        throw new MatrException.MatrNavigateException("Error when trying to execute '%s' action outside application navigation stack.",
                Enums.BrokerService.shareByEmail.toString());
    }

    /**
     * Returns true when at least one activity accepts a plain-text ACTION_SEND; any such app
     * counts, not only mail clients.
     */
    private boolean isMailClientPresent(){

        final Intent mailClientIntent = new Intent(android.content.Intent.ACTION_SEND);
        mailClientIntent.setType("text/plain");


        final PackageManager packageManager = context.getPackageManager();
        final List mailActivitiesList = packageManager.queryIntentActivities(mailClientIntent, 0);

        final int mailActivitiesCount = mailActivitiesList.size();
        return mailActivitiesCount != 0;
    }

    @Override
    public void finish() {
        // Holding lock while setting the flag ensures the waiter sees it once it reacquires the
        // monitor; notify wakes a single waiting thread.
        synchronized (lock) {
            finished = true;
            lock.notify();
        }
    }
}
