/*
 * Fetches the Firebase instance-id token when its intent is handled and saves it through
 * TokenPreferences. It then reports the outcome to the rule runner's PushNotificationModule by
 * invoking onRegisterForRemoteNotificationsSuccess or onRegisterForRemoteNotificationsFail. The
 * token request is asynchronous: onHandleIntent only registers a completion listener and returns,
 * and the listener later saves the token and makes the call. Each report first checks that the
 * module declares the expected void signature, then executes it with string literals.
 */
package com.calsavio.matrrulerunner.push;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCFunctionReference;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

import java.util.ArrayList;
import java.util.Arrays;

public class GetTokenService extends IntentService {

    public final static String TAG = GetTokenService.class.getSimpleName();

    public GetTokenService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Created before the request so the completion listener can save the token.
        final TokenPreferences preferences = new TokenPreferences();

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            // The exception message is passed as the single string parameter of
                            // the fail handler.
                            onRegisterForRemoteNotificationsFail(task.getException().getMessage());
                            return;
                        }

                        String token = task.getResult().getToken();

                        Log.d(TAG, "token received");

                        // The token is saved before the success event, so the preference already
                        // holds it when the event runs.
                        preferences.saveTokenToPrefs(token);
                        onRegisterForRemoteNotificationsSuccess(token);
                    }
                });
    }

    private void onRegisterForRemoteNotificationsSuccess(String token) {
        try {
            // The token is passed twice, once for each of the signature's two parameters,
            // deviceToken and firebaseToken.
            ArrayList<SCLiteral> parameters = new ArrayList<>(Arrays.asList(new SCString(token),new SCString(token)));

            SCFunctionReference callEvent = new SCFunctionReference("PushNotificationModule","onRegisterForRemoteNotificationsSuccess");
            // Checks that the function exists with this return type and parameter list before
            // executing it; a MatrException from either step is printed and otherwise ignored.
            callEvent.validateFunctionExistenceForBuiltInEventInvoke(Enums.LiteralType.Void.toString(), parameters, "void onRegisterForRemoteNotificationsSuccess(String deviceToken, String firebaseToken)");
            callEvent.execute(parameters);
        } catch (MatrException e) {
            e.printStackTrace();
        }
    }

    private void onRegisterForRemoteNotificationsFail(String error) {
        try {
            ArrayList<SCLiteral> parameters = new ArrayList<>(Arrays.asList(new SCString(error)));

            SCFunctionReference callEvent = new SCFunctionReference("PushNotificationModule","onRegisterForRemoteNotificationsFail");
            callEvent.validateFunctionExistenceForBuiltInEventInvoke(Enums.LiteralType.Void.toString(), parameters, "void onRegisterForRemoteNotificationsFail(String error)");
            callEvent.execute(parameters);
        } catch (MatrException e) {
            e.printStackTrace();
        }
    }
}
