// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which no package
// registry reachable here serves. Written from this project's callers. Nothing connects to a
// messaging server: a message or a new token reaches the service through the Intent that starts
// it (newMessageIntent / newTokenIntent), as the messaging library would start it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the app's messaging service. Each start command is handled on one background thread,
 * in the order received, and the service stops itself after the last one.
 */
public class FirebaseMessagingService extends Service {

    /**
     * Action of the Intent that carries a message (its extras are the message).
     */
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    /**
     * Action of the Intent that carries a new token in EXTRA_TOKEN.
     */
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Called on the background thread for each message received.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Called on the background thread when the push token has changed.
     */
    public void onNewToken(String token) {
    }

    /**
     * The Intent that delivers message to the service class when it starts the service.
     */
    public static Intent newMessageIntent(Context context, Class<? extends FirebaseMessagingService> service, RemoteMessage message) {
        Intent intent = new Intent(context, service);
        intent.setAction(ACTION_MESSAGING_EVENT);
        intent.putExtras(message.toBundle());
        return intent;
    }

    /**
     * The Intent that delivers a new token to the service class when it starts the service.
     */
    public static Intent newTokenIntent(Context context, Class<? extends FirebaseMessagingService> service, String token) {
        Intent intent = new Intent(context, service);
        intent.setAction(ACTION_NEW_TOKEN);
        intent.putExtra(EXTRA_TOKEN, token);
        return intent;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only token and message Intents reach a callback. Firebase also reports
                    // deleted and sent messages through onDeletedMessages and onMessageSent, which
                    // this stub neither declares nor calls.
                    if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
                        onNewToken(intent.getStringExtra(EXTRA_TOKEN));
                    } else if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction()) && intent.getExtras() != null) {
                        onMessageReceived(new RemoteMessage(intent.getExtras()));
                    }
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
