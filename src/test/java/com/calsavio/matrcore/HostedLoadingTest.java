/*
 * Drives the ways a host app loads a model through Core (from a raw resource, from a URL, with
 * membership credentials and from a QR scan) against a mock web server, and checks which ICore
 * callback fires and which alert texts appear. The anonymous host records every callback into
 * calls in arrival order, so each test compares the whole sequence. A successful load opens its
 * first screen from coreUpdated, and showsTheSample then waits for the menu screen to show the
 * sample's greeting. Failures are checked through alerts, which waits for the alert screen,
 * compares its leading texts and closes it so the next load can raise a fresh one.
 */
package com.calsavio.matrcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calsavio.matrui.SCUIMain;
import com.calsavio.matrui.activities.SCUIActivityMenu;
import com.calsavio.matrui.activities.SCUIAlertActivity;
import com.calsavio.matrutil.MatrApp;
import com.company.app.AppHost;
import com.company.app.FreshAppRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The loading calls a host app makes in hosted mode, with their callbacks and error alerts.
 */
@RunWith(FreshAppRunner.class)
public class HostedLoadingTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own HostedApp; its application,
     * host and mock server are shared by every Core that test builds.
     */
    private final HostedApp app = new HostedApp();
    /**
     * Tests assert the full list, so an extra or reordered callback fails them.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * The same JSON that getMatrCoreFromRaw loads by name, read here so the mock server can serve
     * it as a response body.
     */
    private final String sample = new String(Files.readAllBytes(Paths.get("src/main/res/raw/sample.json")), "UTF-8");

    /**
     * Declares throws Exception because the sample field's readAllBytes call can throw a checked
     * exception during construction.
     */
    public HostedLoadingTest() throws Exception {
    }

    /**
     * The host's callbacks: a loaded model opens its first screen.
     */
    private final ICore host = new ICore() {
        // initUi builds the UI from the loaded model; without it no screen opens and
        // showsTheSample would time out.
        public void coreUpdated() throws com.calsavio.matrutil.MatrException.MatrNavigateException {
            calls.add("updated");
            new SCUIMain().initUi(app.app, null);
        }

        public void coreFailed() {
            calls.add("failed");
        }

        // Kept apart from coreFailed so the QR test can tell a refused scan from a model that
        // fails to load.
        public void coreScanFailed() {
            calls.add("scanFailed");
        }
    };

    /**
     * Each call constructs a new MatrApp over the test's application and then a new Core on it;
     * tests either call this per load or reuse one Core for several loads.
     */
    private Core core() {
        new MatrApp(app.app);
        return new Core(app.app);
    }

    private void showsTheSample() throws Exception {
        // Passes only when the menu screen is current and shows the sample's greeting, which
        // proves the model loaded and its first screen rendered.
        app.host.runUntil(() -> app.host.current() instanceof SCUIActivityMenu
                && AppHost.texts(app.host.current()).contains("Hello Ann"), 20000);
    }

    private void alerts(String... texts) throws Exception {
        app.host.runUntil(() -> app.host.current() instanceof SCUIAlertActivity, 20000);
        // Only the first texts.length dialog texts are compared, so a dialog with further texts
        // still matches.
        assertEquals(List.of(texts), HostedApp.dialogTexts().subList(0, texts.length));
        // Finishing the alert keeps a stale alert from satisfying the next call's wait before the
        // new load has failed.
        app.host.current().finish();
    }

    @Test
    public void fromRawLoadsTheModelOfTheAppPackage() throws Exception {
        core().getMatrCoreFromRaw("sample", "Main", host);
        showsTheSample();
        assertEquals(List.of("updated"), calls);

        // The list is checked right after the call, so the test expects a name with no raw
        // resource to report coreFailed before the call returns.
        core().getMatrCoreFromRaw("missing", "Main", host);
        assertEquals(List.of("updated", "failed"), calls);
    }

    @Test
    public void fromUrlReportsRefusedAndBrokenModels() throws Exception {
        // One Core serves all three requests, and each request gets the next enqueued response in
        // order.
        String url = app.server.url("/app").toString();
        Core core = core();
        // 400 gets its own invitation-code alert, while 404 and a broken 200 body share the
        // generic load-failure title and show the status text and code.
        app.server.enqueue(new MockResponse().setResponseCode(400));
        core.getMatrCore(url, host);
        alerts("Invalid invitation code", "The invitation code is not valid.");

        app.server.enqueue(new MockResponse().setResponseCode(404));
        core.getMatrCore(url, host);
        alerts("The app could not be loaded", "The request failed: Client Error (404)");

        // Valid JSON that holds only an error field, so the load fails even though the status is
        // 200.
        app.server.enqueue(new MockResponse().setBody("{\"error\":\"no app\"}"));
        core.getMatrCore(url, host);
        alerts("The app could not be loaded", "The request failed: OK (200)");
        assertEquals(List.of("failed", "failed", "failed"), calls);
    }

    @Test
    public void withMembershipSendsTheCredentials() throws Exception {
        String url = app.server.url("/app").toString();
        app.server.enqueue(new MockResponse().setBody(sample));
        // The credentials travel as request headers: "Bearer " plus the token for Authorization,
        // and the membership id unchanged in a membership header.
        core().getMatrCoreWithMembership(url, "t0ken", "m-7", host);
        showsTheSample();
        RecordedRequest request = app.server.takeRequest();
        assertEquals("Bearer t0ken", request.getHeader("Authorization"));
        assertEquals("m-7", request.getHeader("membership"));

        // A 503 gets the generic internal-error alert; the new Core reports to the same host, so
        // calls grows to updated, then failed.
        app.server.enqueue(new MockResponse().setResponseCode(503));
        core().getMatrCoreWithMembership(url, "t0ken", "m-7", host);
        alerts("Error", "An internal error happened. Please try again later.");
        assertEquals(List.of("updated", "failed"), calls);
    }

    @Test
    public void fromQrScanReportsScanFailuresApartFromBrokenModels() throws Exception {
        String url = app.server.url("/app").toString();
        // A 403 on a QR load gives the permission alert and coreScanFailed rather than coreFailed.
        app.server.enqueue(new MockResponse().setResponseCode(403));
        core().getMatrCoreWithMembershipFromQrScan(url, "t0ken", "m-7", host, null);
        alerts("QR code error", "You have no permission to open this app. Ask its owner for access.");

        // Passes the structure check but is no app model.
        app.server.enqueue(new MockResponse().setBody("{\"data\":\"models services ruleContexts\",\"ui\":\"templates layouts\"}"));
        core().getMatrCoreWithMembershipFromQrScan(url, "t0ken", "m-7", host, null);
        // This failure is not checked through an alert, so the test waits for the second callback
        // instead, which the final assertion shows is failed.
        app.host.runUntil(() -> calls.size() == 2, 20000);

        app.server.enqueue(new MockResponse().setBody(sample));
        core().getMatrCoreWithMembershipFromQrScan(url, "t0ken", "m-7", host, null);
        showsTheSample();
        assertEquals(List.of("scanFailed", "failed", "updated"), calls);
        // MockWebServer hands back requests in arrival order, so this is the 403 request; it
        // carried the token in its Authorization header.
        assertTrue(app.server.takeRequest().getHeader("Authorization").endsWith("t0ken"));
    }
}
