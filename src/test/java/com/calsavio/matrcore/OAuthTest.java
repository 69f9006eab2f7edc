/*
 * Tests a rule that signs in through OAuth. The rule calls the oauth broker's authenticate with an
 * account map, and the test waits for OAuthActivity and plays the sign-in page's redirect in its
 * WebView. A MockWebServer answers the token request. Each test then checks what the rule stored
 * in the global token and, on success, the token request the app sent.
 */
package com.calsavio.matrcore;

import static com.calsavio.matrcore.HostedApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.company.app.FreshAppRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshAppRunner.class)
public class OAuthTest {

    private static final String REDIRECT = "https://app.example/callback";

    /**
     * Builds an app model with a String global token and a rule signIn that stores authenticate's
     * result in it. The account map's tokenURL is the one passed in, so each test points it at its
     * own mock server.
     */
    private static String model(String tokenUrl) {
        String account = "{\"type\":\"MAPCONSTRUCTOR\",\"params\":{\"accountName\":" + literal("String", "ann")
                + ",\"clientID\":" + literal("String", "client-1") + ",\"secret\":" + literal("String", "s3cret")
                + ",\"authorizationURL\":" + literal("String", "https://signin.example/authorize")
                + ",\"tokenURL\":" + literal("String", tokenUrl) + ",\"redirectURL\":" + literal("String", REDIRECT) + "}}";
        return HostedApp.model("", var("token", "String"), rule("signIn", set("token", call("oauth", "authenticate", account))));
    }

    /**
     * Does the sign-in page's part: the user allows access and the page redirects with a code and
     * the state the app sent.
     */
    private static OAuthActivity signIn(HostedApp app) throws Exception {
        app.host.runUntil(() -> app.host.current() instanceof OAuthActivity, 20000);
        OAuthActivity activity = (OAuthActivity) app.host.current();
        WebView page = activity.findViewById(R.id.activity_oauth_webview);
        // The authorize URL is read from the WebView's last load, since the app builds it. Its
        // state parameter is copied back into the redirect so the callback carries the state the
        // app sent.
        Uri authorize = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("signin.example", authorize.getHost());
        assertEquals("code", authorize.getQueryParameter("response_type"));
        assertEquals("client-1", authorize.getQueryParameter("client_id"));
        // Calling the client's shouldOverrideUrlLoading with the redirect URL is how the page's
        // redirect reaches the app. The code abc is what the token request below must carry.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                REDIRECT + "?code=abc&state=" + authorize.getQueryParameter("state"));
        return activity;
    }

    @Test
    public void aRuleSignsInAndGetsTheAccessToken() throws Exception {
        HostedApp app = new HostedApp();
        app.load(model(app.server.url("/token").toString()));
        app.server.enqueue(new MockResponse().setBody("{\"access_token\":\"tok-1\",\"token_type\":\"bearer\"}"));

        HostedApp.Run run = app.start("signIn");
        signIn(app);
        assertNull(run.end());
        assertEquals("tok-1", app.global("token"));

        // The first recorded request is skipped; the second is the token exchange. It is a POST
        // with no query string, and its form fields come in this order.
        app.server.takeRequest();
        RecordedRequest token = app.server.takeRequest();
        assertEquals("POST", token.getMethod());
        assertNull(token.getRequestUrl().query());
        assertEquals("grant_type=authorization_code&code=abc&client_id=client-1&redirect_uri="
                + Uri.encode(REDIRECT) + "&client_secret=s3cret", token.getBody().readUtf8());
    }

    @Test
    public void aRejectedTokenRequestAndBackCancel() throws Exception {
        HostedApp app = new HostedApp();
        app.load(model(app.server.url("/token").toString()));

        // A token endpoint that refuses the request ends the sign-in with an empty token.
        app.server.enqueue(new MockResponse().setResponseCode(405));
        HostedApp.Run run = app.start("signIn");
        signIn(app);
        assertNull(run.end());
        assertEquals("", app.global("token"));

        // A second sign-in that the user leaves with Back gives an empty token.
        run = app.start("signIn");
        app.host.runUntil(() -> app.host.current() instanceof OAuthActivity, 20000);
        // No response is enqueued for this run, and Back ends it before any redirect.
        app.host.current().onBackPressed();
        assertNull(run.end());
        assertEquals("", app.global("token"));
    }
}
