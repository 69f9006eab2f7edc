/*
 * Sends blocking HTTP GET, POST, PUT and DELETE requests through one OkHttp client and wraps each
 * reply's status code and body text in a DataboardResponse. Each call method builds a request from
 * a URL and JSON headers converted by getHeaders. POST and PUT also take a JSON body from
 * getRequestBody. The request then runs synchronously on the calling thread. An IOException is not
 * thrown to the caller: it is printed and turned into a response whose code is
 * STATUS_CODE_UNKNOW_ERROR and whose bodyString stays null. All calls share the client field,
 * which the constructor replaces with one that has fixed timeouts.
 */
package com.calsavio.matrrulerunner.model.databoardAPI;

import com.calsavio.matrutil.HTTPResponseStatus;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DataboardOkHttpConnection implements IDataboardConnection {

    /**
     * The constructor replaces this default client through createClient, so requests run with the
     * timeouts set there.
     */
    OkHttpClient client = new OkHttpClient();

    public DataboardOkHttpConnection() {
        createClient();
    }

    @Override
    public  DataboardResponse makeGetApiCall(String url, JSONObject headerData) {

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();

        // getHeaders returns null only when headerData is null, so a null header object adds no
        // headers; it is called twice here, building the Headers twice.
        if (getHeaders( headerData) != null) {
            builder.headers(getHeaders(headerData));
        }

        Request request = builder.build();

        DataboardResponse response = new DataboardResponse();

        try {
            // execute() blocks the calling thread until the reply arrives or a timeout set in
            // createClient raises an IOException.
            Response okHttpResponse = client.newCall(request).execute();

            // string() reads the whole body into memory; every status, including 4xx and 5xx,
            // reaches this point and is returned as it came rather than treated as an error.
            String bodyString =  okHttpResponse.body().string();

            response.code = okHttpResponse.code();
            response.bodyString = bodyString;

            return response;

        } catch (IOException e) {
            e.printStackTrace();
            // On failure only the code is set and bodyString stays null, so callers must check the
            // code before reading the body.
            response.code = HTTPResponseStatus.STATUS_CODE_UNKNOW_ERROR;
            return response;
        }
    }

    @Override
    public DataboardResponse makePostApiCall(String url, JSONObject bodyData, JSONObject headerData) {

        // bodyData must not be null, because getRequestBody calls toString on it.
        RequestBody body = getRequestBody(bodyData);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);

        if (getHeaders( headerData) != null) {
            builder.headers(getHeaders( headerData));
        }


        Request request = builder.build();
        try {
            Response okHttpResponse = client.newCall(request).execute();
            String bodyString =  okHttpResponse.body().string();
            DataboardResponse response = new DataboardResponse();
            response.code =okHttpResponse.code();
            response.bodyString = bodyString;

            return response;

        } catch (IOException e) {
            e.printStackTrace();
            DataboardResponse response = new DataboardResponse();
            response.code = HTTPResponseStatus.STATUS_CODE_UNKNOW_ERROR;
            return response;
        }
    }

    @Override
    public DataboardResponse makePutApiCall(String url, JSONObject bodyData, JSONObject headerData) {

        RequestBody body = getRequestBody(bodyData);

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.put(body);

        if (getHeaders( headerData) != null) {
            builder.headers(getHeaders( headerData));
        }

        Request request = builder.build();

        try {
            Response okHttpResponse = client.newCall(request).execute();
            String bodyString =  okHttpResponse.body().string();
            DataboardResponse response = new DataboardResponse();
            response.code =okHttpResponse.code();
            response.bodyString = bodyString;

            return response;

        } catch (IOException e) {
            e.printStackTrace();
            DataboardResponse response = new DataboardResponse();
            response.code = HTTPResponseStatus.STATUS_CODE_UNKNOW_ERROR;
            return response;
        }

    }

    @Override
    public  DataboardResponse makeDeleteApiCall(String url, JSONObject headerData) {

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // The DELETE is sent without a body.
        builder.delete();

        if (getHeaders( headerData) != null) {
            builder.headers(getHeaders( headerData));
        }

        Request request = builder.build();

        try {
            Response okHttpResponse = client.newCall(request).execute();
            String bodyString =  okHttpResponse.body().string();
            DataboardResponse response = new DataboardResponse();
            response.code = okHttpResponse.code();
            response.bodyString = bodyString;

            return response;
        } catch (IOException e) {
            e.printStackTrace();
            DataboardResponse response = new DataboardResponse();
            response.code = HTTPResponseStatus.STATUS_CODE_UNKNOW_ERROR;
            return response;
        }
    }

    private RequestBody getRequestBody(JSONObject bodyData) {
        // Serializes the JSON object to text with a JSON UTF-8 media type; for example an object
        // holding a=1 is sent as the body {"a":1}.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyData.toString());
    }

    private Headers getHeaders(JSONObject headerData) {

        if(headerData == null) {
            return null;
        }

        Headers.Builder builder = new Headers.Builder();

        Iterator<String> iter = headerData.keys();

        while (iter.hasNext()) {
            String key = iter.next();
            try {
                // Every value, whatever its JSON type, becomes its toString text: 5 becomes "5"
                // and a nested object becomes its JSON text. If get throws for a key, that key is
                // skipped and the rest are still added.
                String value = headerData.get(key).toString();
                builder.add(key, value);
            } catch (JSONException ignore) {
            }
        }

        return builder.build();
    }

    private void createClient() {
        // Connecting and writing each time out after 10 seconds and reading after 30; a timeout
        // surfaces as an IOException in the call methods.
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }
}
