/*
 * Handles incoming Firebase push messages and token refreshes. Each message becomes a
 * Notification. Its title and body come from the notification section, with the data entries
 * notification_title and notification_body as fallback, and its metadata is the whole data map. A
 * message with a notification section always goes to the PushNotificationModule's
 * onNewPushNotificationReceived function. A data-only message goes there when the app is in the
 * foreground or lacks a title or body, provided activity views exist; otherwise Notify shows it as
 * a system notification. Refreshed tokens are stored through TokenPreferences.
 */
package com.calsavio.matrrulerunner.push;

import android.app.ActivityManager;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCFunctionReference;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrNavigationStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class MatrMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MatrMessagingService";

    public final static String NOTIFICATION_TITLE = "notification_title";
    public final static String NOTIFICATION_BODY = "notification_body";
    public final static String NOTIFICATION_OTHER_KEY = "otra_key";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom() + " and" + " message: " + remoteMessage.getData());
        Notification notification = new Notification();

        // A message with a notification section is always passed to the rule runner and never
        // shown from here.
        if(remoteMessage.getNotification() != null){

            notification.setTitle(remoteMessage.getNotification().getTitle());
            notification.setBody(remoteMessage.getNotification().getBody());

            // Take title and/or body from the data section when the notification section lacks them
            if (notification.getTitle() == null && remoteMessage.getData().containsKey(NOTIFICATION_TITLE)) {
                notification.setTitle(remoteMessage.getData().get(NOTIFICATION_TITLE));
            }
            if (notification.getBody() == null && remoteMessage.getData().containsKey(NOTIFICATION_BODY)) {
                notification.setBody(remoteMessage.getData().get(NOTIFICATION_BODY));
            }
            // The metadata is the full data map, including the title and body keys when they are
            // present.
            notification.setMetadata(remoteMessage.getData());

            onNewPushNotificationReceived(notification);

        } else {

            Map<String, String> data = remoteMessage.getData();

            if (data.containsKey(NOTIFICATION_TITLE)) {
                notification.setTitle(data.get(NOTIFICATION_TITLE));
            }
            if (data.containsKey(NOTIFICATION_BODY)) {
                notification.setBody(data.get(NOTIFICATION_BODY));
            }
            notification.setMetadata(data);

            // Show a push notification when the app is in the background or has no activity in the stack
            if (isInForeground() || (notification.getTitle() == null || notification.getBody() == null)) {
                // A null views stack counts as no running UI, so the message is shown as a system
                // notification instead of reaching the module. showNotification then skips it if
                // both title and body are null. For example, a foreground message with title and
                // body reaches the module when views exist.
                if (MatrNavigationStack.getActivityViewsInStack() != null) {
                    onNewPushNotificationReceived(notification);
                } else { // App terminated
                    showNotification(notification);
                }
            } else {
                showNotification(notification);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // This path only stores the token and, unlike GetTokenService, sends no registration event
        // to the module.
        Log.d("MatrMessagingService", "Refreshed token received");
        final TokenPreferences preferences = new TokenPreferences();
        preferences.saveTokenToPrefs(token);
    }

    /**
     * Shows the notification with an intent that opens SCUIActivity,
     * carrying the notification metadata as extras.
     */
    public void showNotification(Notification notification) {
        try {
            // The activity class is looked up by name at runtime; if it is not on the classpath,
            // the ClassNotFoundException is printed and nothing is shown.
            Class<?> c = Class.forName("com.calsavio.matrui.activities.SCUIActivity");
            Intent intent = new Intent(this, c);
            // If the activity is already in the task, the activities above it are cleared and that
            // instance receives the intent instead of a new one being created.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Add all received notification metadata to the extras
            Map<String, String> metadata = notification.getMetadata();
            if (metadata != null) {
                for (String key: metadata.keySet()) {
                    intent.putExtra(key, metadata.get(key));
                }
            }

            // Only notify when there is a title or a body to show
            if (notification.getTitle() != null || notification.getBody() != null) {
                Notify.notification(this, notification.getBody(), intent, notification.getTitle());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void onNewPushNotificationReceived(Notification notification) {
        try {
            // The Notification is converted to a model literal and passed as the only argument of
            // the module's handler.
            ArrayList<SCLiteral> parameters = new ArrayList<>(Arrays.asList(notification.toModelLiteral()));

            SCFunctionReference callEvent = new SCFunctionReference("PushNotificationModule","onNewPushNotificationReceived");
            callEvent.validateFunctionExistenceForBuiltInEventInvoke(Enums.LiteralType.Void.toString(), parameters, "void onNewPushNotificationReceived(Notification notification)");
            callEvent.execute(parameters);
        } catch (MatrException e) {
            e.printStackTrace();
        }
    }

    public boolean isInForeground() {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills the passed info in place with this process's importance, and both
        // foreground and visible count as in the foreground.
        ActivityManager.getMyMemoryState(appProcessInfo);
        return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }
}
