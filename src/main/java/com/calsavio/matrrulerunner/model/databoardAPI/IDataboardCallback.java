/*
 * Receives an asynchronous result as either a response object or an exception.
 */
package com.calsavio.matrrulerunner.model.databoardAPI;

public interface IDataboardCallback {
    public void onResponse(Object response);
    public void onFailure(Exception e);
}
