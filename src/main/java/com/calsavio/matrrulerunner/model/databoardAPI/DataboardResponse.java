/*
 * Plain holder for one HTTP reply's status code and body text.
 */
package com.calsavio.matrrulerunner.model.databoardAPI;

public class DataboardResponse {
    public String bodyString;
    public int code;
}
