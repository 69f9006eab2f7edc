/*
 * Runs an OAuth2 authorization-code sign-in inside a WebView. It reads the provider settings as
 * JSON from the launching intent and loads the authorization page with a random state value. It
 * intercepts the redirect to check that state and take the code, then exchanges the code for a
 * token with OkHttp. The access token, or an empty string with a cancel code, goes back to the
 * caller through the Messenger passed in the intent.
 */
package com.calsavio.matrcore;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.calsavio.matrcore.extension.OAuth2Service;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OAuthActivity extends AppCompatActivity {

    /**
     * 130 random bits written in base 32, so at most 26 characters from 0-9 and a-v, which are
     * URL-safe. It is sent in the authorization URL and must come back unchanged on the redirect.
     */
    private final String state = new BigInteger(130, new SecureRandom()).toString(32);

    private WebView webView;
    private String accountName = null;
    private String clientId = null;
    private String clientSecret = null;
    private String authorizationUrl = null;
    private String tokenUrl = null;
    private String redirectUrl = null;
    private ProgressDialog progressDialog;
    /**
     * Supplied by the caller under the "handler" extra; sendMessage sends every result through it.
     */
    private Messenger messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any setup failure is only logged and setup stops there, with no result message and no
        // finish(). Such failures include a missing extra, malformed JSON, or a missing key that
        // makes toString() throw.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_oauth);

            Bundle extras = getIntent().getExtras();
            String oAuthParameter = (String) extras.get("oauth");
            ObjectMapper mapper = new ObjectMapper();
            // Jackson turns a top-level JSON object into a LinkedHashMap, which is a HashMap, so
            // the cast needs the "oauth" extra to be a JSON object.
            HashMap<String, Object> authParameter = (HashMap<String, Object>) mapper.readValue(oAuthParameter, Object.class);
            messageHandler = (Messenger) extras.get("handler");

            // Keys are matched exactly, for example "clientID" and "authorizationURL"; an absent
            // key gives null here and a NullPointerException on toString().
            accountName = authParameter.get("accountName").toString();
            clientId = authParameter.get("clientID").toString();
            clientSecret = authParameter.get("secret").toString();
            authorizationUrl = authParameter.get("authorizationURL").toString();
            tokenUrl = authParameter.get("tokenURL").toString();
            redirectUrl = authParameter.get("redirectURL").toString();

            webView = findViewById(R.id.activity_oauth_webview);
            webView.requestFocus(View.FOCUS_DOWN);

            // Indeterminate spinner shown until the first page finishes loading.
            progressDialog = ProgressDialog.show(OAuthActivity.this, "", getString(R.string.loading), true);

            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    // onPageFinished runs for every page, so the check stops later pages from
                    // dismissing an already closed dialog.
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    if (url.startsWith(redirectUrl)) {
                        Uri uri = Uri.parse(url);

                        String receivedState = uri.getQueryParameter("state");

                        // On a missing or different state it returns true, so the WebView does not
                        // navigate. No message is sent and the activity stays open.
                        if (receivedState == null || !receivedState.equals(state)) {
                            Log.e("Authorize", "State token doesn't match");

                            return true;
                        }

                        String tokenAuthorization = uri.getQueryParameter("code");

                        // Reached when the redirect carries no code, as when the provider returns
                        // an error instead.
                        if (tokenAuthorization == null) {
                            Log.e("Authorize", "The user doesn't allow authorization");

                            return true;
                        }

                        // The code and the client secret go in a POST body, never in the URL.
                        requestTokenPOST(tokenAuthorization);

                    } else {
                        // Other URLs are loaded by hand into the same view, and true is returned
                        // below, so the whole flow stays in this WebView.
                        webView.loadUrl(url);
                    }
                    return true;
                }

            });
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(getAuthorizationUrl());
        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.getMessage(), e);
        }
    }

    private String getAuthorizationUrl() {
        Uri uri = Uri.parse(authorizationUrl);
        Set<String> queryParameter = uri.getQueryParameterNames();
        StringBuilder sb = new StringBuilder()
                .append(authorizationUrl)
                .append((queryParameter.size() == 0)?"?response_type=code":"&response_type=code")
                .append("&client_id=")
                .append(clientId)
                .append("&state=")
                .append(state)
                .append("&redirect_uri=")
                .append(redirectUrl);

        return sb.toString();
    }

    /**
     * Same "?" or "&" choice as the authorization URL, but it carries every token-exchange field,
     * the client secret included, in the query string.
     */
    private String getAccessTokenUrl(String tokenAuthorization) {
        Uri uri = Uri.parse(tokenUrl);
        Set<String> queryParameter = uri.getQueryParameterNames();
        StringBuilder sb = new StringBuilder()
                .append(tokenUrl)
                .append((queryParameter.size() == 0)? "?grant_type=authorization_code":"&grant_type=authorization_code")
                .append("&code=")
                .append(tokenAuthorization)
                .append("&client_id=")
                .append(clientId)
                .append("&redirect_uri=")
                .append(redirectUrl)
                .append("&client_secret=")
                .append(clientSecret);

        return sb.toString();
    }

    /**
     * The POST exchange sends to the token URL as configured, with all fields in the form body.
     */
    private String getAccessTokenUrlPOST() {

        return  tokenUrl;
    }

    /**
     * FormBody URL-encodes each name and value and sends them as
     * application/x-www-form-urlencoded, with the same fields as the GET query.
     */
    private RequestBody getRequestBodyAuthorization(String tokenAuthorization) {

        // Build request body
        return new FormBody.Builder()
                .add("grant_type", "authorization_code")
                .add("code", tokenAuthorization)
                .add("client_id", clientId)
                .add("redirect_uri", redirectUrl)
                .add("client_secret", clientSecret)
                .build();
    }

    // Tries a GET token request first and falls back to POST when it is rejected
    private void requestToken(String tokenAuthorization) {

        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(getAccessTokenUrl(tokenAuthorization))
                .build();

        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // A network-level failure reports cancel at once and closes the activity without
                // trying POST.
                sendMessage(OAuth2Service.RESULT_CANCEL, "");
                finish();
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // Any status from 200 to 399 counts as success. Other statuses hand over to
                // requestTokenPOST, which reports its own outcome and finishes the activity.
                if(response.code()>=200 && response.code()<400){
                    readResponse(response);
                    finish();
                }else{
                    requestTokenPOST(tokenAuthorization);

                }
            }
        });
    }

    private void requestTokenPOST(String tokenAuthorization) {

        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(getAccessTokenUrlPOST())
                .post(getRequestBodyAuthorization(tokenAuthorization))
                .build();

        OkHttpClient client = new OkHttpClient();
        // enqueue runs the call in the background, so these callbacks and finish() run off the
        // main thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                sendMessage(OAuth2Service.RESULT_CANCEL, "");
                finish();
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                if(response.code()>=200 && response.code()<400){
                    readResponse(response);
                    finish();
                }else{
                    // A non-success status on POST is reported as cancel with an empty token.
                    sendMessage(OAuth2Service.RESULT_CANCEL, "");
                    finish();
                }
            }
        });
    }

    private void readResponse(Response response) throws IOException {
        // A response body can be read only once, so it is read here into a string before parsing.
        String data = response.body().string();
        Gson gson = new Gson();
        Object result = gson.fromJson(data, Object.class);

        String accessToken = "";

        // With Object as the target, Gson returns a LinkedTreeMap for a JSON object. Any other
        // JSON shape, or an object without "access_token", still sends RESULT_OK but with an empty
        // token. For example, {"access_token":"abc","token_type":"bearer"} yields "abc".
        if (result instanceof com.google.gson.internal.LinkedTreeMap) {
            LinkedTreeMap<String, Object> resultMap = (LinkedTreeMap<String, Object>) result;
            accessToken = resultMap.containsKey("access_token") ? resultMap.get("access_token").toString() : "";
        }

        sendMessage(OAuth2Service.RESULT_OK, accessToken);
    }

    /**
     * Packs the result code into arg1 and the token into the "accessToken" bundle entry. A
     * RemoteException, such as one from a receiver that is gone, is printed and dropped.
     */
    public void sendMessage(int what, String accessToken) {
        Message msg = Message.obtain();
        msg.arg1 = what;

        Bundle b = new Bundle();
        b.putString("accessToken", accessToken);
        msg.setData(b);
        try {
            messageHandler.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Reports cancel before the default back handling closes the activity, so the caller hears
        // that the user backed out.
        sendMessage(OAuth2Service.RESULT_CANCEL, "");
        super.onBackPressed();
    }
}
