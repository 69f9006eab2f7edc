/*
 * Checks the app settings once MatrApp is created on the Robolectric application. The tests cover
 * the standalone model URLs built from the app key, the alert screens that Configuration starts as
 * intents with extras, and the version check that shows the new-version alert. Each started intent
 * is read back in order with getNextStartedActivity.
 */
package com.calsavio.matrutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        new MatrApp(application);
    }

    @Test
    public void standaloneUrlsComeFromTheShippedSettings() {
        // Both URLs are built from the matr_appkey setting, and the expected strings hold the
        // fixed values from the shipped settings.
        assertEquals("http://127.0.0.1:3335/api/model/sample/lastAppModelVersion/1",
                StandaloneConfiguration.getInstance().getUrlLastAppModelVersion(Configuration.getProperty("matr_appkey")));
        assertEquals("http://127.0.0.1:3335/api/model/sample/lastAppModel/1",
                StandaloneConfiguration.getInstance().getUrlLastAppModel(Configuration.getProperty("matr_appkey")));
        // A key missing from the settings reads as null.
        assertNull(Configuration.getProperty("unknown_key"));
    }

    @Test
    public void standaloneAlertsCarryTheirAction() {
        Configuration.downloadAppModel();
        // getNextStartedActivity returns each started intent once, in order, so every call below
        // sees the next alert.
        Intent download = shadowOf(application).getNextStartedActivity();
        assertEquals(AlertActivityStandalone.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getBooleanExtra("withoutButtons", false));
        assertEquals("Download", download.getStringExtra("typeAction"));

        Configuration.errorLoadingApp("timeout");
        Intent error = shadowOf(application).getNextStartedActivity();
        // The error alert keeps its buttons. The default false is used when the extra is absent,
        // so a missing extra also passes.
        assertFalse(error.getBooleanExtra("withoutButtons", false));
        assertEquals("ErrorLoadingApp", error.getStringExtra("typeAlert"));
        assertEquals("timeout", error.getStringExtra("detailException"));
    }

    @Test
    public void newVersionAlertOnlyWhenTheServerHasANewerModel() {
        StandaloneConfiguration configuration = StandaloneConfiguration.getInstance();
        // A loaded model ("{}") and a server version of 2.0 make getNewAppModel start the
        // NewVersionApp alert.
        configuration.setJsonLoaded(application, "{}");
        configuration.setLastAppVersion(application, "2.0");
        Configuration.getNewAppModel();
        assertEquals("NewVersionApp", shadowOf(application).getNextStartedActivity().getStringExtra("typeAlert"));

        configuration.setLastAppVersion(application, "1.5");
        Configuration.getNewAppModel();
        // With 1.5 set, no activity is started, and the version read back is still 2.0.
        assertNull(shadowOf(application).getNextStartedActivity());
        assertEquals(2.0f, configuration.getLastAppVersion(application), 0f);
    }
}
