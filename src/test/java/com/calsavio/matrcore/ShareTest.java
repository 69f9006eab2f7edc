/*
 * Checks the share service calls of a hosted model by catching the chooser intent each rule starts
 * and reading the send intent wrapped inside it. answerChooser waits until the current screen has
 * started an ACTION_CHOOSER for a result, returns OK to it and hands back its EXTRA_INTENT.
 * Sharing text, a media file or both is traced with a photo taken through the camera flow. Email
 * sharing is checked both with and without an app that answers ACTION_SEND.
 */
package com.calsavio.matrcore;

import static com.calsavio.matrcore.HostedApp.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.calsavio.matrui.media.SCUICamera;
import com.company.app.FreshAppRunner;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

@RunWith(FreshAppRunner.class)
public class ShareTest {

    /**
     * Does the chooser's part: takes the share intent the screen offered and closes the chooser.
     */
    private static Intent answerChooser(HostedApp app, HostedApp.Run run) throws Exception {
        ShadowActivity screen = shadowOf(app.host.current());
        // A one-element array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        ShadowActivity.IntentForResult[] chooser = new ShadowActivity.IntentForResult[1];
        // Each poll takes the next started activity, so intents started before the chooser are
        // consumed and passed over until a chooser appears.
        app.host.runUntil(() -> (chooser[0] = screen.getNextStartedActivityForResult()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].intent.getAction()), 20000);
        // The chooser is always started with request code 1.
        assertEquals(1, chooser[0].requestCode);
        run.waitsForTheUser();
        screen.receiveResult(chooser[0].intent, Activity.RESULT_OK, null);
        // The wrapped intent is what the chosen app would receive.
        return chooser[0].intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void rulesShareTextAndMediaFiles() throws Exception {
        // The photo rule fills the file global, and the media and both rules read it by ref, so
        // those rules run only after photo.
        HostedApp app = new HostedApp().load(model("", var("file", "MediaFile"),
                rule("text", call("share", "shareText", literal("String", "Hello"))),
                rule("photo", set("file", call("media", "open", "{\"type\":\"MediaCameraConfigure\"}"))),
                rule("media", call("share", "shareMediaFile", ref("file"))),
                rule("both", call("share", "shareTextAndMediaFile", literal("String", "Look"), ref("file")))));

        HostedApp.Run run = app.start("text");
        Intent sent = answerChooser(app, run);
        assertNull(run.end());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Hello", sent.getStringExtra(Intent.EXTRA_TEXT));

        // A photo to share, as the camera gives it.
        run = app.start("photo");
        app.host.runUntil(() -> app.host.current() instanceof SCUICamera, 20000);
        ShadowActivity camera = shadowOf(app.host.current());
        Intent capture = camera.getNextStartedActivityForResult().intent;
        // The same prefix stripping as in the media tests, writing a one-byte photo where the
        // capture asked for it.
        String path = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().replaceFirst("^/matr_external_files/", "");
        Files.write(new File(app.app.getExternalFilesDir(null), path).toPath(), new byte[]{1});
        camera.receiveResult(capture, Activity.RESULT_OK, null);
        assertNull(run.end());
        // Waits for the camera screen to close, so answerChooser inspects the screen the next rule
        // shares from.
        app.host.runUntil(() -> !(app.host.current() instanceof SCUICamera), 20000);

        // Sharing a file asks for the storage permission first.
        run = app.start("media");
        // Request code 101 is granted before the chooser is looked for.
        app.answerPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 101, true);
        sent = answerChooser(app, run);
        assertNull(run.end());
        // The file is offered as an image through the app's provider, under the name of the file
        // the camera wrote.
        assertEquals("image/*", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.company.app.provider", stream.getAuthority());
        assertEquals(new File(path).getName(), stream.getLastPathSegment());

        run = app.start("both");
        sent = answerChooser(app, run);
        assertNull(run.end());
        assertEquals("Look", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The text-and-file share carries the same stream URI as the file-only share.
        assertEquals(stream, sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void rulesShareByEmailOnlyWithAMailApp() throws Exception {
        HostedApp app = new HostedApp().load(model("", var("can", "Bool"),
                rule("can", set("can", call("share", "canShareByEmail"))),
                rule("mail", call("share", "shareByEmail",
                        "{\"type\":\"ARRAYCONSTRUCTOR\",\"params\":[" + literal("String", "ann@example.com") + "]}",
                        literal("String", "Subject"), literal("String", "Body")))));

        // With no app that handles ACTION_SEND, canShareByEmail stores false and shareByEmail
        // fails with this error.
        assertNull(app.run("can"));
        assertEquals(false, app.global("can"));
        assertEquals("User has not set up the device for sending email.", app.run("mail").getMessage());

        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Send";
        // An activity registered for a plain ACTION_SEND intent is enough for both calls to
        // succeed.
        shadowOf(app.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND), mailApp);
        assertNull(app.run("can"));
        assertEquals(true, app.global("can"));

        HostedApp.Run run = app.start("mail");
        Intent sent = answerChooser(app, run);
        assertNull(run.end());
        // The array-constructor argument arrives as the EXTRA_EMAIL string array, with subject and
        // body in their own extras.
        assertArrayEquals(new String[]{"ann@example.com"}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Subject", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
