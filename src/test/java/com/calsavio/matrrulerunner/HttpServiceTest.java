/*
 * Drives the model's HTTP services against a local MockWebServer. Each test declares services
 * whose URIs point at the server, queues canned responses in call order and runs rules. It then
 * inspects both the globals the rules set and the requests the server recorded. Together the tests
 * cover path parameters, per-call headers, JSON and form bodies, lists read from a nested path,
 * PUT and DELETE, URL overrides, HTTP and parse errors, argument-count checks and a multipart
 * upload of a photo taken through the camera screen.
 */
package com.calsavio.matrrulerunner;

import static com.calsavio.matrrulerunner.RuleApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.calsavio.matrui.media.SCUICamera;
import com.calsavio.matrutil.MatrException;
import com.company.app.AppHost;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {

    /**
     * Each test instance gets its own server. Queued responses are answered first in, first out,
     * so the enqueue order must match the order in which rules make requests.
     */
    private final MockWebServer server = new MockWebServer();
    private String base;

    @Before
    public void setUp() throws Exception {
        server.start();
        // Base URL ending in a slash, onto which declare appends relative paths such as
        // person/{0}.
        base = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** A service of the model returning Person; extra holds further keys (paramMap, eqMap, listPath, url). */
    private String declare(String name, String path, String method, String returnType, String extra) {
        // The uri is base plus path, and every service uses model Person and sends a declared
        // Accept: application/json header. extra is spliced raw right after returnType, so it must
        // be empty or begin with a comma.
        return "{\"name\":\"" + name + "\",\"uri\":\"" + base + path + "\",\"model\":\"Person\",\"returnType\":\"" + returnType + "\""
                + extra + ",\"custom\":{\"method\":\"" + method + "\",\"headers\":[{\"header\":\"Accept\",\"value\":\"application/json\"}]}}";
    }

    private void load(String[] services, String[] globals, String... rules) throws Exception {
        // The services are joined into the top-level services array next to the Person model;
        // globals and rules pass through to app unchanged.
        RuleApp.load(app("\"models\":[" + PERSON + "],\"services\":" + list(services), globals, rules));
    }

    @Test
    public void getFillsAModelFromTheResponse() throws Exception {
        // {0} in the path takes the first call argument, so call("42") requests /person/42. eqMap
        // fills the model's name attribute from the response key fullName.
        load(new String[]{declare("getPerson", "person/{0}", "GET", "MODEL", ",\"paramMap\":{\"id\":\"String\"},\"eqMap\":{\"fullName\":\"name\"}")},
                new String[]{"p:Person", "s:String"},
                rule("fetch", method(service("getPerson"), "setHeader", str("X-Token"), str("t1")),
                        set("p", method(service("getPerson"), "call", str("42"))), set("s", attr(ref("p"), "name"))),
                rule("again", method(service("getPerson"), "call", str("43"))));
        // One response per run. The second body is an empty object because the again rule keeps no
        // result.
        server.enqueue(new MockResponse().setBody("{\"fullName\":\"Zed\",\"age\":33}"));
        server.enqueue(new MockResponse().setBody("{}"));

        run("fetch");
        assertEquals("Zed", global("s"));
        RecordedRequest request = server.takeRequest();
        assertEquals("GET /person/42", request.getMethod() + " " + request.getPath());
        assertEquals("application/json", request.getHeader("Accept"));
        // The header set with setHeader goes out together with the declared Accept header.
        assertEquals("t1", request.getHeader("X-Token"));

        run("again");
        request = server.takeRequest();
        assertEquals("/person/43", request.getPath());
        // The X-Token set during fetch does not carry over to the later call.
        assertNull(request.getHeader("X-Token"));
    }

    @Test
    public void bodiesAreSentAsJsonOrForm() throws Exception {
        // All three services declare returnType NONE, so the queued responses need no body.
        load(new String[]{declare("save", "person", "POST", "NONE", ""), declare("form", "form", "POST", "NONE", ""),
                        declare("typed", "typed", "POST", "NONE", "")},
                new String[]{"p:Person"},
                rule("send", set("p", construct("Person", "name", str("Bo b"), "age", integer(5))),
                        method(service("save"), "setBody", ref("p")), method(service("save"), "call"),
                        method(service("form"), "setHeader", str("Content-Type"), str("application/x-www-form-urlencoded")),
                        method(service("form"), "setBody", ref("p")), method(service("form"), "call"),
                        method(service("typed"), "setHeader", str("Content-Type"), str("application/json; charset=utf-8")),
                        method(service("typed"), "setBody", ref("p")), method(service("typed"), "call")));
        // One response per call, in the order save, form, typed.
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());

        run("send");
        RecordedRequest json = server.takeRequest();
        // With no Content-Type set on the service, the body goes as JSON with this type.
        assertEquals("application/json; charset=utf-8", json.getHeader("Content-Type"));
        // JSON keeps the attribute order name, age, tags and includes the default empty tags
        // array.
        assertEquals("{\"name\":\"Bo b\",\"age\":5,\"tags\":[]}", json.getBody().readUtf8());
        RecordedRequest form = server.takeRequest();
        assertEquals("application/x-www-form-urlencoded", form.getHeader("Content-Type"));
        // Form encoding percent-encodes each value: the space in the name becomes %20, and the
        // empty tags array, written [], becomes %5B%5D.
        assertEquals("name=Bo%20b&age=5&tags=%5B%5D", form.getBody().readUtf8());
        // A declared type with a charset is still JSON.
        assertEquals("{\"name\":\"Bo b\",\"age\":5,\"tags\":[]}", server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void methodsUrlsAndListResponses() throws Exception {
        // listPath data.items makes the people call read its list from that nested path of the
        // response. update fills {0} with a String and {1} with an Integer, so call("x", 7)
        // requests /p/x/7.
        load(new String[]{declare("people", "wrapped", "GET", "LIST", ",\"listPath\":\"data.items\""),
                        declare("update", "p/{0}/{1}", "PUT", "MODEL", ",\"paramMap\":{\"a\":\"String\",\"b\":\"Integer\"}"),
                        declare("remove", "p", "DELETE", "NONE", "")},
                new String[]{"l:Array:Person", "p:Person", "a:Integer", "s:String"},
                rule("calls", set("l", method(service("people"), "call")),
                        set("s", attr(method(ref("l"), "get", integer(1)), "name")),
                        set("p", method(service("update"), "call", str("x"), integer(7))), set("a", attr(ref("p"), "age")),
                        method(service("remove"), "setURL", str(base + "other")), method(service("remove"), "call")));
        // Two people nested under data.items; get(1) picks the second, whose name is B.
        server.enqueue(new MockResponse().setBody("{\"data\":{\"items\":[{\"name\":\"A\"},{\"name\":\"B\"}]}}"));
        // The update response holds only age, which the rule copies into a.
        server.enqueue(new MockResponse().setBody("{\"age\":12}"));
        // The DELETE goes to base plus other, set by setURL, instead of the declared path p.
        server.enqueue(new MockResponse());

        run("calls");
        assertEquals("B", global("s"));
        assertEquals(12, global("a"));
        assertEquals("GET /wrapped", line(server.takeRequest()));
        assertEquals("PUT /p/x/7", line(server.takeRequest()));
        assertEquals("DELETE /other", line(server.takeRequest()));
    }

    @Test
    public void httpErrorsAreExceptions() throws Exception {
        // byId declares one path parameter, so calling it with none fails before any request.
        // setFinalURL points get at a loopback address on port 1, and the test expects that call
        // to fail with MatrHTTPException without reaching the mock server.
        load(new String[]{declare("get", "missing", "GET", "MODEL", ""),
                        declare("byId", "p/{0}", "GET", "MODEL", ",\"paramMap\":{\"id\":\"String\"}")},
                new String[]{"code:Integer", "message:String", "p:Person"},
                rule("caught", tryCatch("e", new String[]{method(service("get"), "call")},
                        set("code", method(ref("e"), "httpStatusCode")), set("message", method(ref("e"), "httpErrorMessage")))),
                rule("uncaught", method(service("get"), "call")),
                rule("notJson", set("p", method(service("get"), "call"))),
                rule("arguments", method(service("byId"), "call")),
                rule("unreachable", method(service("get"), "setFinalURL", str("http://127.0.0.1:1/x")), method(service("get"), "call")));
        // Consumed in order by caught (404), uncaught (500) and notJson. The arguments and
        // unreachable rules send nothing to this server.
        server.enqueue(new MockResponse().setStatus("HTTP/1.1 404 Not Found"));
        server.enqueue(new MockResponse().setStatus("HTTP/1.1 500 Server Error"));
        server.enqueue(new MockResponse().setBody("not json"));

        run("caught");
        // Inside the catch block, the bound exception gives the status code and the reason phrase
        // of the status line.
        assertEquals(404, global("code"));
        assertEquals("Not Found", global("message"));

        MatrException error = assertThrows(MatrException.MatrHTTPException.class, () -> run("uncaught"));
        // Uncaught, the failure is a MatrHTTPException whose message names the service, the code
        // and the reason phrase.
        assertEquals("Error when executing HTTP service 'get'. HTTP Code: '500', details: 'Server Error'.", error.getMessage());
        error = assertThrows(MatrException.MatrServiceException.class, () -> run("notJson"));
        assertEquals("Response of HTTP service 'get' can't be parsed as JSON.", error.getMessage());
        error = assertThrows(MatrException.MatrCallableMethodException.class, () -> run("arguments"));
        assertEquals("Wrong number of arguments in call of method 'byId'.", error.getMessage());
        assertThrows(MatrException.MatrHTTPException.class, () -> run("unreachable"));
        // Three requests for three queued responses confirm that the argument-count failure and
        // the unreachable call never reached this server.
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void multipartBodyCarriesATakenPhoto() throws Exception {
        // A minimal UI with one Table layout and no containers, enough for a main layout to open.
        String ui = "{\"mainLayout\":0,\"templates\":[],\"layouts\":[{\"type\":\"Table\",\"name\":\"Home\",\"navigationBar\":{\"title\":\"Home\","
                + "\"hideBackButton\":true,\"leftButtons\":[],\"rightButtons\":[]},\"containers\":[]}]}";
        // The ui JSON is the last argument, so load parses it after the rules.
        RuleApp.load(app("\"models\":[" + PERSON + "],\"services\":[" + declare("upload", "upload", "POST", "NONE", "") + ","
                        + declare("form", "form", "POST", "NONE", "") + "]",
                new String[]{"photo:MediaFile"},
                rule("noFiles", method(service("form"), "setHeader", str("Content-Type"), str("multipart/form-data")),
                        method(service("form"), "setBody", construct("Person", "name", str("Ann"))), method(service("form"), "call")),
                rule("upload", set("photo", broker("media", "open", "{\"type\":\"MediaCameraConfigure\"}")),
                        method(service("upload"), "addMediaFile", ref("photo"), str("picture"), str("me.jpg")),
                        method(service("upload"), "setBody", construct("Person", "name", str("Bob"))),
                        method(service("upload"), "call"))), ui);
        // Only the upload's response is queued here; noFiles gets its own just before it runs.
        server.enqueue(new MockResponse());
        // The device's part: storage access granted, a photo taken.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppHost host = new AppHost();
        // The main layout is opened before the rule that shows the camera screen runs.
        openMainLayout(host);
        Exception[] failure = new Exception[1];
        // The upload rule waits in media.open for the camera result, so it runs on its own thread
        // while this thread drives the UI.
        Thread tap = runOnWorker("upload", failure);
        // Waits up to 10 seconds for the camera activity to become current.
        host.runUntil(() -> host.current() instanceof SCUICamera, 10000);
        // The camera activity started a capture intent for a result; the test keeps that intent so
        // it can answer it.
        Intent capture = shadowOf(host.current()).getNextStartedActivityForResult().intent;
        // Writes four bytes of text to the path the camera screen chose, which is why the file
        // part later shows Content-Length 4.
        Files.write(new File(SCUICamera.getSelectedFilePath()).toPath(), "JPEG".getBytes(StandardCharsets.UTF_8));
        // RESULT_OK with no data ends the capture and lets the rule go on to the upload call.
        shadowOf(host.current()).receiveResult(capture, Activity.RESULT_OK, null);
        // Waits until the worker thread has finished the whole rule.
        host.runUntil(() -> !tap.isAlive(), 10000);

        // failure[0] stays null only if the rule ran without throwing.
        assertNull(failure[0]);
        RecordedRequest request = server.takeRequest();
        // The multipart Content-Type carries a generated boundary parameter.
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data; boundary="));
        String body = request.getBody().readUtf8();
        // Each body param becomes a form-data part with its own Content-Length: the
        // three-character name gives 3.
        assertTrue(body.contains("Content-Disposition: form-data; name=\"name\"\r\nContent-Length: 3\r\n\r\nBob\r\n"));
        // The media part carries the field name and file name passed to addMediaFile, with an
        // image/jpeg type.
        assertTrue(body.contains("Content-Disposition: form-data; name=\"picture\"; filename=\"me.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\nContent-Length: 4\r\n\r\nJPEG\r\n"));

        // Without media files the body params are still the parts.
        server.enqueue(new MockResponse());
        run("noFiles");
        // Here the multipart type comes only from setHeader, and the body params still become
        // parts although no file was added.
        assertTrue(server.takeRequest().getBody().readUtf8().contains("Content-Disposition: form-data; name=\"name\"\r\nContent-Length: 3\r\n\r\nAnn\r\n"));
    }

    /**
     * Formats a recorded request as method and path, e.g. "PUT /p/x/7".
     */
    private static String line(RecordedRequest request) {
        return request.getMethod() + " " + request.getPath();
    }
}
