/*
 * Checks through a hosted model that the ui service's showLoading and hideLoading calls are
 * counted, so a rule that shows twice needs two hides before the progress dialog closes. Each run
 * returns null when its rule completes without error, which is asserted before the dialog is
 * inspected.
 */
package com.calsavio.matrcore;

import static com.calsavio.matrcore.HostedApp.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.company.app.FreshAppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(FreshAppRunner.class)
public class LoadingIndicatorTest {

    @Test
    public void theIndicatorStaysUntilEveryShowIsHidden() throws Exception {
        HostedApp app = new HostedApp().load(model("", "",
                rule("showTwice", call("ui", "showLoading"), call("ui", "showLoading")),
                rule("hide", call("ui", "hideLoading"))));

        assertNull(app.run("showTwice"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());

        assertNull(app.run("hide"));
        // One show is still outstanding, so the dialog stays up.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        assertNull(app.run("hide"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
