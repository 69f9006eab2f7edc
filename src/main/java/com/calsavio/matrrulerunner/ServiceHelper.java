/*
 * Sends the HTTP request described by an SCService through one shared OkHttp client and returns
 * the response body as a string. makeRequest wraps makeCall with the loading indicator. makeCall
 * resolves the URL, merges headers and picks the verb; for POST, PUT and PATCH it also derives a
 * content type and builds a body from the service's temporary body params and media files. Every
 * verb method builds a Request and hands it to executeRequest. executeRequest clears the service's
 * temporary headers and body params after the call and turns failed statuses and transport errors
 * into MatrHTTPException.
 */
package com.calsavio.matrrulerunner;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calsavio.matrrulerunner.model.core.SCService;
import com.calsavio.matrrulerunner.model.core.SCServiceCustomHeader;
import com.calsavio.matrrulerunner.model.core.SCServiceMediaFile;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.Enums.ContentType;
import com.calsavio.matrutil.HTTPResponseStatus;
import com.calsavio.matrutil.MatrException.MatrCallableMethodException;
import com.calsavio.matrutil.MatrException.MatrHTTPException;
import com.calsavio.matrutil.MatrException.MatrMediaException;
import com.calsavio.matrutil.MatrException.MatrServiceException;
import com.calsavio.matrutil.MatrLoadingIndicator;
import com.calsavio.matrutil.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ServiceHelper {

    private static final String CONTENT_TYPE = "Content-Type";
    private static final String APPLICATION_JSON = "APPLICATION/JSON";
    private static final String APPLICATION_URLENCODED = "APPLICATION/X-WWW-FORM-URLENCODED";
    private static final String MULTIPART = "MULTIPART/FORM-DATA";
    /**
     * Shared by every ServiceHelper instance and built by the first constructor call, so all
     * requests reuse one connection pool, one set of timeouts and one cookie store.
     */
    private static OkHttpClient client;


    /**
     * Builds the client only when none exists yet: no response cache, 10-second connect, write and
     * read timeouts, and a cookie jar that accepts cookies from any server and keeps them for
     * later requests.
     */
    public ServiceHelper(){
        if(client == null) {
            CookieManager cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .cache(null)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .cookieJar(new JavaNetCookieJar(cookieManager));

            client = builder.build();
        }
    }

    /**
     * Shows the loading indicator around makeCall and hides it on both the success and failure
     * paths. An IOException from makeCall is reported as a MatrServiceException, and every other
     * exception is rethrown unchanged once the indicator is hidden.
     */
    public String makeRequest(SCService service, Object[] arguments) throws MatrServiceException, MatrHTTPException, MatrCallableMethodException {

        String res = "";

        try {

            MatrLoadingIndicator.getInstance().show();
            res = makeCall(service, arguments);

        }catch (Exception e){

            try{

                MatrLoadingIndicator.getInstance().hide();
                throw e;

            }catch (IOException ioException){

                throw new MatrServiceException("HTTP service '%s' wrong configured.", service.getName());
            }
        }

        MatrLoadingIndicator.getInstance().hide();

        // makeCall returns null when the verb matches none of its handled cases, so an unsupported
        // verb is reported as a configuration error.
        if(res == null) throw new MatrServiceException("HTTP service '%s' wrong configured.", service.getName());

        return res;
    }

    private String makeCall(SCService service, Object[] arguments) throws MatrHTTPException, IOException, MatrServiceException, MatrCallableMethodException {

        String response;
        String url;

        // A non-empty final URL is used as is and skips placeholder substitution; otherwise the
        // URL, then the URI, serves as the template.
        if(!StringUtil.isNullOrEmpty(service.getFinalURL())){

            url = service.getFinalURL();

        }else{

            if(!StringUtil.isNullOrEmpty(service.getURL())){

                url = service.getURL();

            }else{

                url = service.getUri();
            }

            // Check if service has parameters.
            // If so, build final URL.
            if(service.getParamMap() != null && service.getParamMap().size() != arguments.length ){

                // When the service declares parameters, the argument count must equal their
                // number; with no parameter map, the arguments are ignored and nothing is
                // substituted.
                throw new MatrCallableMethodException("Wrong number of arguments in call of method '%s'.", service.getName());

            }else if(service.getParamMap() != null && service.getParamMap().size() > 0){

                // Argument i replaces every literal {i} in the template. For example,
                // items/{0}/parts/{1} with arguments 7 and "a" gives items/7/parts/a; a null
                // argument leaves its placeholder in the URL.
                for(int i = 0; i < service.getParamMap().entrySet().size(); i++){

                    if(arguments[i] != null)
                        url = url.replace("{".concat(Integer.toString(i)).concat("}"), arguments[i].toString());

                }
            }
        }

        Headers headers;
        Headers.Builder headersBuilder = new Headers.Builder();

        try{

            // Declared headers are set first and temporary headers second; since set replaces any
            // earlier value with the same name, a temporary header overrides a declared one for
            // this call.
            if(service.getCustom().getHeaders() != null)
                for(SCServiceCustomHeader customHeader: service.getCustom().getHeaders()){

                    headersBuilder.set(customHeader.getHeader(), customHeader.getValue());
                }

            if(service.getCustom().getTmpHeaders() != null && service.getCustom().getTmpHeaders().size() > 0){

                for (Map.Entry entry : service.getCustom().getTmpHeaders().entrySet()) {

                    headersBuilder.set(entry.getKey().toString(), entry.getValue().toString());
                }
            }

        }catch (Exception e){

            // Any failure while reading or adding headers, such as a null name or value, is
            // reported with a null HTTP code.
            throw new MatrHTTPException("Error when executing HTTP service '%s'. Details: '%s'.", null, service.getName(), e.getMessage());
        }

        headers = headersBuilder.build();

        if(StringUtil.isNullOrEmpty(service.getCustom().getMethod()))
            throw new MatrServiceException("Empty HTTP method for service '%s'.", service.getName());

        try{

            // The method name is matched case-insensitively, so "post" becomes POST. A name that
            // is not a Rest constant makes valueOf throw IllegalArgumentException, which passes
            // through makeRequest unchanged.
            Enums.Rest restVerb = Enums.Rest.valueOf(service.getCustom().getMethod().toUpperCase());

            switch(restVerb){

                case GET:

                    response = makeGet(url, headers, service);
                    break;

                case POST:
                case PUT:
                case PATCH:

                    // A content type and a body are derived only for verbs that carry a body; GET
                    // and DELETE send just the URL and headers.
                    String contentType = parseContentType(headers, service);
                    HashMap<String, Object> bodyParams = buildBodyParams(service);
                    // Body params come from the service's temporary params, which executeRequest
                    // removes after the call, so they have to be set again before each request.
                    RequestBody body  = buildBody(contentType, bodyParams, service.getMediaFilesParams(), service);

                    if(restVerb == Enums.Rest.POST){

                        response = makePost(url, headers, contentType, body, service);

                    }else if(restVerb == Enums.Rest.PUT){

                        response = makePut(url, headers, contentType, body, service);

                    }else if(restVerb == Enums.Rest.PATCH){

                        response = makePatch(url, headers, contentType, body, service);

                    }else{

                        response = null;
                    }

                    break;

                case DELETE:

                    response = makeDelete(url, headers, service);
                    break;

                default:

                    response = null;
            }

        }catch (Exception e){

            throw e;
        }

        return response;
    }

    private String makeGet(String url, Headers headers, SCService service) throws IOException, MatrHTTPException {

        Request request;
        request = new Request.Builder()
                .url(url)
                .headers(headers)
                .build();

        return executeRequest(request, service);
    }

    public String makePost(String url,
                          Headers headers,
                          String contentType,
                          RequestBody body,
                          SCService service) throws IOException, MatrHTTPException {

        Request request;
        request = new Request.Builder()
                .url(url)
                .post(body)
                .headers(headers)
                .build();

        return executeRequest(request, service);
    }

    private String makePut(String url,
                                 Headers headers,
                                 String contentType,
                                 RequestBody body,
                                 SCService service) throws IOException, MatrHTTPException{

        Request request;
        request = new Request.Builder()
                .url(url)
                .put(body)
                .headers(headers)
                .build();

        return executeRequest(request, service);
    }

    public String makePatch(String url,
                                  Headers headers,
                                  String contentType,
                                  RequestBody body,
                                  SCService service) throws IOException, MatrHTTPException{

        Request request;
        request = new Request.Builder()
                .url(url)
                .patch(body)
                .headers(headers)
                .build();

        return executeRequest(request, service);
    }

    private String makeDelete(String url, Headers headers, SCService service) throws IOException, MatrHTTPException {

        Request request;
        request = new Request.Builder()
                .url(url)
                .delete()
                .headers(headers)
                .build();

        return executeRequest(request, service);
    }

    private String executeRequest(Request request, SCService service) throws IOException, MatrHTTPException {

        String response = "";

        try {

            // Runs synchronously on the calling thread and blocks until a response arrives or one
            // of the client's 10-second timeouts expires.
            okhttp3.Response okResponse = client.newCall(request).execute();

            // Clean objects stored for make this call.
            service.getCustom().removeTmpHeaders();
            // Temporary headers and body params are dropped as soon as the call returns and before
            // the status is checked, so they are cleared for successful and failing HTTP responses
            // alike.
            service.removeTmpBodyParams();

            if(HTTPResponseStatus.checkHttpStatusCode(okResponse.code())){

                // Reads the whole body into a string, and OkHttp closes the body once it has been
                // read.
                response = okResponse.body().string();

            }else{

                okResponse.close();
                // The HTTP code is passed both as the exception's code and as text in the message;
                // a 404, for example, is stored as 404 and shown as '404' next to the status
                // message.
                throw new MatrHTTPException("Error when executing HTTP service '%s'. HTTP Code: '%s', details: '%s'.",
                        okResponse.code(), service.getName(), String.valueOf(okResponse.code()), okResponse.message());
            }

        }catch (MatrHTTPException e){

            // Rethrown first so that the error built above is not wrapped again by the generic
            // handler below.
            throw e;

        }catch (Exception e){

            // Transport failures, such as timeouts, unknown hosts or an unreadable body, end up
            // here with a null HTTP code.
            throw new MatrHTTPException("Error when executing HTTP service '%s'. Details: '%s'.", null, service.getName(), e.getMessage());
        }

        return response;
    }

    /**
     * Parse and return the content type.
     * Content type can be set by declared header.
     * Otherwise, multipart is returned when media files are present, JSON if not.
     */
    private String parseContentType(Headers headers, SCService service){

        String contentType;

        if(headers.names().contains(CONTENT_TYPE)){

            String type = headers.get(CONTENT_TYPE);

            // Only the media type before any ';' is compared, and case is ignored. For example,
            // application/json; charset=utf-8 becomes APPLICATION/JSON and maps to
            // ContentType.JSON.
            switch (type.split(";")[0].trim().toUpperCase()){
                case APPLICATION_JSON:
                    contentType = ContentType.JSON.toString();
                    break;
                case APPLICATION_URLENCODED:
                    contentType = ContentType.FORM.toString();
                    break;
                case MULTIPART:
                    contentType = ContentType.MULTIPART.toString();
                    break;
                default:
                    // An unrecognised value is returned as written; buildBody then sends an empty
                    // form body unless the value equals one of the ContentType strings.
                    contentType = type;
            }

        }else if(service.getMediaFilesParams().size() > 0){

            contentType = ContentType.MULTIPART.toString();

        }else{

            contentType = ContentType.JSON.toString();
        }

        return contentType;
    }

    /**
     * Build the map of service body params from temporal params list.
     * The returned map is the service's own temporal params map, not a copy.
     */
    private HashMap<String, Object> buildBodyParams(SCService service){

        // Starts from a new empty map, so when there are no temporary params buildBody can still
        // iterate without a null check.
        HashMap<String, Object> result = new HashMap<>();

        if(service.getTmpBodyParams() != null && service.getTmpBodyParams().size() > 0){

            result = service.getTmpBodyParams();
        }

        return result;
    }

    private RequestBody buildBody(String contentType,
                                        HashMap<String, Object> paramList,
                                        List<SCServiceMediaFile> mediaFilesParamList,
                                        SCService service) throws MatrHTTPException, MatrServiceException, JsonProcessingException {

        RequestBody result;

        if(contentType.equals(ContentType.FORM.toString())){

            FormBody.Builder formBuilder;
            formBuilder = new FormBody.Builder();

            for(Map.Entry<String, Object> param : paramList.entrySet()){

                // String values are sent as they are, without quotes; any other value is turned
                // into JSON text by Jackson, so 5 becomes 5 and a list of 1 and 2 becomes [1,2].
                String pValue = param.getValue() instanceof String ? (String) param.getValue() : new ObjectMapper().writeValueAsString(param.getValue());
                formBuilder.add(param.getKey(), pValue);
            }

            result = formBuilder.build();

        } else if(contentType.equals(ContentType.MULTIPART.toString())) {
            
            String paramName = "";
            try {

                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);

                for (Map.Entry<String, Object> param : paramList.entrySet()) {

                    // Text parts follow the same rule as the form body: Strings as they are, other
                    // values as JSON text.
                    String pValue = param.getValue() instanceof String ? (String) param.getValue() : new ObjectMapper().writeValueAsString(param.getValue());
                    builder.addFormDataPart(param.getKey(), pValue);
                }

                if(mediaFilesParamList.size() > 0) {

                    try {
                        for (SCServiceMediaFile sp : mediaFilesParamList) {
                            // paramName tracks the media param being processed so that the error
                            // below can name it; it stays empty if the failure happens before any
                            // media file.
                            paramName = sp.getName();
                            // Each file is read from its local path. URLConnection guesses the
                            // part's content type from the file URL, and the part is added under
                            // the param name with the declared file name.
                            File file = new File(sp.getMediaFile().getPathURL().getString());
                            URL url = file.toURL();
                            URLConnection connection = url.openConnection();
                            String contentTypeLiteral = connection.getContentType();
                            builder.addFormDataPart(sp.getName(), sp.getFileName(), RequestBody.create(MediaType.parse(contentTypeLiteral), file));
                        }
                    } catch (Exception e){
                        // Any failure while adding media files is raised here and then caught by
                        // the outer handler, which replaces it with a MatrServiceException.
                        throw new MatrMediaException("Has been an exception when trying to export media files.");
                    }
                }

                result = builder.build();
                
            } catch (Exception e) {
                String serviceName = service.getName();
                // Logging through android.util.Log is skipped in standalone mode; the
                // MatrServiceException below is thrown in either case.
                if(!Configuration.isStandaLoneMode()) {
                    Log.e(this.getClass().getName(), e.getMessage(), e);
                }
                throw new MatrServiceException("An error occurred while constructing multipart body for service %s' and media file %s'",
                        serviceName, paramName);
            }
        } else if(contentType.equals(ContentType.JSON.toString())) {

            try {

                // The whole param map becomes one JSON object, so a map with id 3 and name "a" is
                // sent as {"id":3,"name":"a"} (key order follows the HashMap), and an empty map
                // gives {}.
                result = RequestBody.create(MediaType.parse("application/json"), new ObjectMapper().writeValueAsString(paramList));

            }catch (Exception e){

                throw e;
            }

        }else{

            // A content type that matches none of the cases gets an empty form-encoded body, so
            // the request still carries a body.
            FormBody.Builder formBuilder;
            formBuilder = new FormBody.Builder();
            result = formBuilder.build();
        }

        return result;
    }
}
