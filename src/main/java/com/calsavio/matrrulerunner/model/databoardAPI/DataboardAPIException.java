/*
 * Checked error that DataboardAPIManager throws when a channel request fails; code holds the
 * server's error status or CODE_UNKNOWN_ERROR, and message holds the server's text, if any.
 */
package com.calsavio.matrrulerunner.model.databoardAPI;

public class DataboardAPIException extends Exception {
    public static final int CODE_UNKNOWN_ERROR = 1000;
    public static final int CODE_CHANNEL_LIMIT = 500;
    public static final int CODE_DUPLICATED_CHANNEL = 6001;
    public static final int CODE_OWNER_REQUIRED = 6004;
    public static final int CODE_DEVICE_REPETEAD_DEVICE = 6005;
    public static final int CODE_DEVICE_ALREADY_EXIST_IN_CHANNEL = 6006;
    public static final int CODE_DEVICE_DOES_NOT_EXIST = 6009;

    public int code;
    public String message;
}
