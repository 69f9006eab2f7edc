// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which no package
// registry reachable here serves. Written from this project's callers; no message comes from a
// server: a test or the host builds one and hands it to the service (see FirebaseMessagingService).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message: who sent it, its data pairs and, when present, a notification section with a
 * title and a body. It is kept in a Bundle so that it can travel in the Intent that starts the
 * messaging service.
 */
public class RemoteMessage {

    static final String KEY_FROM = "fcm.from";
    static final String KEY_DATA = "fcm.data";
    static final String KEY_TITLE = "fcm.notification.title";
    static final String KEY_BODY = "fcm.notification.body";
    static final String KEY_HAS_NOTIFICATION = "fcm.notification";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString(KEY_FROM);
    }

    /**
     * The data pairs; empty when the message has none.
     */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        Bundle dataBundle = bundle.getBundle(KEY_DATA);
        if (dataBundle != null) {
            for (String key : dataBundle.keySet()) {
                data.put(key, dataBundle.getString(key));
            }
        }
        return data;
    }

    /**
     * The notification section, or null for a data-only message.
     */
    public Notification getNotification() {
        if (!bundle.getBoolean(KEY_HAS_NOTIFICATION)) {
            return null;
        }
        return new Notification(bundle.getString(KEY_TITLE), bundle.getString(KEY_BODY));
    }

    Bundle toBundle() {
        return new Bundle(bundle);
    }

    /**
     * Title and body of the notification section; either may be null.
     */
    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    /**
     * Builds a message as the sender would send it.
     */
    public static class Builder {

        private final Bundle bundle = new Bundle();
        private final Bundle data = new Bundle();

        /**
         * Firebase's Builder takes the destination here; this stub stores it as the sender that
         * getFrom returns.
         */
        public Builder(String from) {
            bundle.putString(KEY_FROM, from);
        }

        public Builder addData(String key, String value) {
            data.putString(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                this.data.putString(entry.getKey(), entry.getValue());
            }
            return this;
        }

        /**
         * Adds a notification section; title or body may be null.
         */
        public Builder setNotification(String title, String body) {
            // Firebase's Builder has no way to set a notification section; only this stub offers
            // it.
            bundle.putBoolean(KEY_HAS_NOTIFICATION, true);
            bundle.putString(KEY_TITLE, title);
            bundle.putString(KEY_BODY, body);
            return this;
        }

        public RemoteMessage build() {
            Bundle result = new Bundle(bundle);
            result.putBundle(KEY_DATA, new Bundle(data));
            return new RemoteMessage(result);
        }
    }
}
