/*
 * Holds named HTTP status code constants and decides whether a given code counts as a success.
 */
package com.calsavio.matrutil;

public class HTTPResponseStatus {

    public static final int STATUS_CODE_OK = 200;
    public static final int STATUS_CODE_CREATED = 201;
    public static final int STATUS_CODE_ACCEPTED = 202;
    public static final int STATUS_CODE_INFORMATION = 203;
    public static final int STATUS_CODE_NO_CONTENT = 204;
    public static final int STATUS_CODE_RESET_CONTENT = 205;
    public static final int STATUS_CODE_PARTIAL_CONTENT = 206;
    public static final int STATUS_CODE_MULTI_STATUS = 207;
    public static final int STATUS_CODE_ALREADY_REPORTED = 208;
    public static final int STATUS_CODE_MULTIPLE_CHOICES = 300;
    public static final int STATUS_CODE_INTERNAL_SERVER = 500;
    public static final int STATUS_CODE_DENIED_PERMISSION = 403;
    public static final int STATUS_CODE_INVALID_SHARING_CODE = 400;
    public static final int STATUS_CODE_UNKNOW_ERROR = 520;

    /**
     * Returns true only for the nine codes from 200 through 208. Every other value falls through
     * to the default and yields false, including 300, 400, 403, 500, 520 and unlisted codes such
     * as 210 or 299. For example, 204 gives true and 403 gives false.
     */
    public static boolean checkHttpStatusCode(int statusCode)
    {
        switch(statusCode){
            case STATUS_CODE_OK:
            case STATUS_CODE_CREATED:
            case STATUS_CODE_ACCEPTED:
            case STATUS_CODE_INFORMATION:
            case STATUS_CODE_NO_CONTENT:
            case STATUS_CODE_RESET_CONTENT:
            case STATUS_CODE_PARTIAL_CONTENT:
            case STATUS_CODE_MULTI_STATUS:
            case STATUS_CODE_ALREADY_REPORTED:
                return true;

            default:
                return false;
        }
    }
}
