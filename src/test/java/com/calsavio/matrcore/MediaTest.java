/*
 * Covers the media service calls of a hosted model: opening the camera or the gallery into a
 * MediaFile global, checking for a camera and camera access, and removing temporary files. Either
 * source opens the SCUICamera screen, which starts a capture or get-content activity for a result.
 * answerCamera plays the camera app's part, writing bytes to the file behind the output URI and
 * returning OK or cancelled. The tests check that a taken or picked file becomes a temporary file,
 * that a cancelled photo yields SCNull and leaves no file, that separate actions don't overwrite
 * each other's files, and that clean deletes them.
 */
package com.calsavio.matrcore;

import static com.calsavio.matrcore.HostedApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.media.SCMediaFile;
import com.calsavio.matrui.media.SCUICamera;
import com.company.app.FreshAppRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

@RunWith(FreshAppRunner.class)
public class MediaTest {

    /**
     * Configuration literals for media.open; their type alone selects camera or gallery.
     */
    private static final String CAMERA = "{\"type\":\"MediaCameraConfigure\"}";
    private static final String GALLERY = "{\"type\":\"MediaGalleryConfigure\"}";

    /**
     * The hasCamera and cameraAccess rules both write their answer to yes.
     */
    private final String model = model("", var("file", "MediaFile") + "," + var("yes", "Bool"),
            rule("takePhoto", set("file", call("media", "open", CAMERA))),
            rule("pick", set("file", call("media", "open", GALLERY))),
            rule("clean", call("media", "removeTemporaryFiles")),
            rule("hasCamera", set("yes", call("media", "hasCamera"))),
            rule("cameraAccess", set("yes", call("media", "hasCameraAccess"))));

    /**
     * Does the camera app's part: writes the photo where the app asked, or cancels.
     */
    private static void answerCamera(HostedApp app, boolean take) throws Exception {
        // Waits for the screen that launches the capture; its capture intent is the next activity
        // it started for a result.
        app.host.runUntil(() -> app.host.current() instanceof SCUICamera, 20000);
        ShadowActivity camera = shadowOf(app.host.current());
        Intent capture = camera.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        if (take) {
            // Through the app's FileProvider: external-files-path "matr_external_files".
            Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertEquals("com.company.app.provider", output.getAuthority());
            // Stripping the provider's path prefix leaves the path relative to the external files
            // directory, where the app expects the photo.
            String path = output.getPath().replaceFirst("^/matr_external_files/", "");
            // Three bytes, so tests can recognise the photo by its length.
            Files.write(new File(app.app.getExternalFilesDir(null), path).toPath(), new byte[]{1, 2, 3});
        }
        // Delivered to the camera screen as the camera app's result; on cancel no file was
        // written.
        camera.receiveResult(capture, take ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    @Test
    public void aPhotoTakenWithTheCameraIsATemporaryFileUntilRemoved() throws Exception {
        HostedApp app = new HostedApp().load(model);

        HostedApp.Run run = app.start("takePhoto");
        answerCamera(app, true);
        // run.end returns null once the rule finishes without error after the result arrives.
        assertNull(run.end());

        SCMediaFile photo = (SCMediaFile) app.variable("file");
        assertTrue(photo.isPhoto().isBool());
        // getTEMP_URL holds a plain file path, so it opens directly as a File.
        File file = new File(photo.getTEMP_URL());
        assertEquals(3, file.length());
        // The photo lands in a MyImages folder; the cancel test checks the same folder under the
        // Pictures directory.
        assertEquals("MyImages", file.getParentFile().getName());
        shadowOf(app.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(photo.fileExists().isBool());

        assertNull(app.run("clean"));
        // removeTemporaryFiles deletes the photo from disk.
        assertFalse(file.exists());
    }

    @Test
    public void aCancelledPhotoGivesNullAndLeavesNoFile() throws Exception {
        HostedApp app = new HostedApp().load(model);

        HostedApp.Run run = app.start("takePhoto");
        answerCamera(app, false);
        assertNull(run.end());

        assertTrue(app.variable("file") instanceof SCNull);
        File folder = new File(app.app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "MyImages");
        // Zero entries shows the cancelled capture left no empty file behind, even though the
        // folder exists.
        assertEquals(0, folder.list().length);
    }

    @Test
    public void aFilePickedFromTheGalleryIsCopiedToATemporaryFile() throws Exception {
        HostedApp app = new HostedApp().load(model);
        Uri picked = Uri.parse("content://gallery/images/7");
        // The content resolver returns these two bytes for the picked URI, so the copy can be told
        // apart from the three-byte photo by length.
        shadowOf(app.app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{4, 5}));
        // A photo right before the pick and a cancelled one right after (within a second or so):
        // each action has a file of its own.
        HostedApp.Run run = app.start("takePhoto");
        answerCamera(app, true);
        assertNull(run.end());
        File photo = new File(((SCMediaFile) app.variable("file")).getTEMP_URL());

        run = app.start("pick");
        // The gallery is launched from the same SCUICamera screen, with ACTION_GET_CONTENT instead
        // of image capture.
        app.host.runUntil(() -> app.host.current() instanceof SCUICamera, 20000);
        ShadowActivity gallery = shadowOf(app.host.current());
        Intent get = gallery.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        // The picked URI comes back as the result's data, and the app copies its bytes into a
        // temporary file.
        gallery.receiveResult(get, Activity.RESULT_OK, new Intent().setData(picked));
        assertNull(run.end());

        File file = new File(((SCMediaFile) app.variable("file")).getTEMP_URL());
        assertEquals(2, file.length());

        run = app.start("takePhoto");
        answerCamera(app, false);
        assertNull(run.end());
        // The photo and the picked copy keep their lengths, so neither the pick nor the cancelled
        // capture reused or overwrote their files.
        assertEquals(3, photo.length());
        assertEquals(2, file.length());
    }

    @Test
    public void cameraChecks() throws Exception {
        HostedApp app = new HostedApp().load(model);

        // No camera: the rule gets an exception, not false.
        shadowOf(app.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        assertEquals("The device has no camera.", app.run("hasCamera").getMessage());
        shadowOf(app.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        assertNull(app.run("hasCamera"));
        assertEquals(true, app.global("yes"));

        // Without the permission the user is asked; the answer is the result.
        shadowOf(app.app).denyPermissions(Manifest.permission.CAMERA);
        HostedApp.Run run = app.start("cameraAccess");
        // Request code 103 is answered with a grant, so the rule resumes and stores true.
        app.answerPermission(Manifest.permission.CAMERA, 103, true);
        assertNull(run.end());
        assertEquals(true, app.global("yes"));
    }
}
