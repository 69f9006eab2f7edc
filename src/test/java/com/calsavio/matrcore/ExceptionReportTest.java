/*
 * Checks that a rule calling an unknown broker service namespace shows an error alert in
 * AlertActivity. It also checks that the exception report is posted to the host's server only
 * after the alert's positive button is clicked.
 */
package com.calsavio.matrcore;

import static com.calsavio.matrcore.HostedApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.calsavio.matrutil.AlertActivity;
import com.company.app.FreshAppRunner;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(FreshAppRunner.class)
public class ExceptionReportTest {

    @Test
    public void aFailingRuleShowsTheErrorAndPostsTheReportAfterIt() throws Exception {
        // The served model's "Run" button runs rule "tap", whose only step calls method "go" of
        // namespace "nowhere".
        HostedApp app = new HostedApp().load(model("", "", rule("tap", call("nowhere", "go"))));
        // The host app keeps the base URL of its server under "urlServer".
        PreferenceManager.getDefaultSharedPreferences(app.app).edit()
                .putString("urlServer", app.server.url("/api/").toString()).commit();
        // Removes the model download from the server's queue, so that the next request taken is
        // the report.
        app.server.takeRequest();

        app.tap("Run");
        app.host.runUntil(() -> app.host.current() instanceof AlertActivity, 20000);
        // The dialog shows the error's title first and its message second.
        assertEquals("BrokerServiceNamespaceNotFound", dialogTexts().get(0));
        assertTrue(dialogTexts().get(1), dialogTexts().get(1).startsWith("Broker service namespace 'nowhere' not found."));
        // Nothing is sent while the alert shows.
        assertEquals(null, app.server.takeRequest(500, TimeUnit.MILLISECONDS));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The count is 2 because the model download is counted along with the report.
        app.host.runUntil(() -> app.server.getRequestCount() == 2, 20000);
        RecordedRequest report = app.server.takeRequest();
        assertEquals("POST", report.getMethod());
        assertEquals("/api/exceptions", report.getPath());
        String form = report.getBody().readUtf8();
        assertTrue(form, form.contains("broker_type=android"));
        assertTrue(form, form.contains("matr_core_version=1"));
        // The form body is URL-encoded, so spaces arrive as %20 and quotes as %27.
        assertTrue(form, form.contains("message=Broker%20service%20namespace%20%27nowhere%27%20not%20found."));
    }
}
