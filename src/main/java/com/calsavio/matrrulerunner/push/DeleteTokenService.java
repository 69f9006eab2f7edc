package com.calsavio.matrrulerunner.push;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

/**
 * Drops the push registration: deletes the Firebase instance id, which invalidates its token, and
 * removes the token stored by TokenPreferences, so isRegistered answers false afterwards.
 */
public class DeleteTokenService extends IntentService {

    /**
     * Also given to IntentService as the name of its worker thread.
     */
    public final static String TAG = DeleteTokenService.class.getSimpleName();

    public DeleteTokenService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final TokenPreferences preferences = new TokenPreferences();

        // deleteInstanceId blocks until the server answers, which is why this runs in an
        // IntentService.
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
            Log.d(TAG, "token deleted");
        } catch (IOException e) {
            // A failure is only logged; the intent is not retried.
            Log.w(TAG, "deleteInstanceId failed", e);
        }

        // The stored token is removed even when the server could not be reached: the app no longer
        // counts itself as registered. Saving null removes the preference.
        preferences.saveTokenToPrefs(null);
    }
}
