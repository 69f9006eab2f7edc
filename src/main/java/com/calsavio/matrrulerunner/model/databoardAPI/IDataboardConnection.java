/*
 * Blocking HTTP calls, one per verb; each takes a URL and JSON headers, POST and PUT also take a
 * JSON body, and each returns a DataboardResponse.
 */
package com.calsavio.matrrulerunner.model.databoardAPI;

import org.json.JSONObject;

public interface IDataboardConnection {
    public  DataboardResponse makeGetApiCall(String url, JSONObject headerData);
    public  DataboardResponse makePostApiCall(String url, JSONObject bodyData, JSONObject headerData);
    public  DataboardResponse makePutApiCall(String url, JSONObject bodyData, JSONObject headerData);
    public  DataboardResponse makeDeleteApiCall(String url, JSONObject headerData);
}
