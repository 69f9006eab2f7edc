package com.calsavio.matrui.media;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.media.SCMediaCameraConfigure;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.media.SCMediaGalleryConfigure;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.ICamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Invisible activity started by the media "open" service with the boolean extras "Camera" and
 * "Gallery". It hands the request to the device's camera or gallery app, keeps the chosen file in
 * the app's temporary media folders (Pictures/MyImages, Movies/MyVideos, the folders
 * removeTemporaryFiles empties), finishes and calls ICamera.cameraFinish(). The outcome is read
 * from the static getters, so one request runs at a time.
 */
public class SCUICamera extends Activity {

    /**
     * Tell the two results apart in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    /**
     * Static, so these must be set before the activity starts. A missing configure object fails
     * inside onCreate's try and ends as a cancelled action. A missing iCamera fails in
     * finishMediaAction itself.
     */
    private static SCMediaCameraConfigure scMediaCameraConfigure;
    private static SCMediaGalleryConfigure scMediaGalleryConfigure;
    private static ICamera iCamera;

    /**
     * True until a file has been taken or picked.
     */
    private static boolean mediaActionCancel = true;
    private static String selectedFilePath;
    /**
     * Set only by openCamera and copyFromGallery, so a cancelled gallery pick keeps the value from
     * the previous request.
     */
    private static Boolean photo = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity is still waiting for the result of the request it started.
        if (savedInstanceState != null) {
            return;
        }

        // Reset so that an earlier request's result and path never carry over.
        mediaActionCancel = true;
        selectedFilePath = null;

        Bundle extras = getIntent().getExtras();
        try {
            if (extras != null && extras.getBoolean("Camera")) {
                openCamera();
            } else if (extras != null && extras.getBoolean("Gallery")) {
                openGallery();
            } else {
                finishMediaAction();
            }
        } catch (Exception e) {
            // No camera or gallery app, or no storage: reported as a cancelled action.
            if (!Configuration.isStandaLoneMode()) {
                Log.e(getClass().getName(), e.getMessage(), e);
            }
            finishMediaAction();
        }
    }

    /**
     * Photo or video as configured; the capture app writes straight into a new temporary file,
     * shared with it through the app's FileProvider.
     */
    private void openCamera() throws IOException {
        boolean video = scMediaCameraConfigure.isOnlyVideosCameraMode();
        photo = !video;

        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        if (scMediaCameraConfigure.isFrontCameraAsDefault()) {
            // Honoured by most camera apps, ignored by the others.
            intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        }

        // The path is kept before the capture app runs, so a cancelled capture can delete the
        // file. The capture app is given only the content URI.
        File file = createMediaFile(video, video ? "mp4" : "jpg");
        selectedFilePath = file.getAbsolutePath();
        // getUriForFile throws IllegalArgumentException unless a provider with this authority
        // covers the folder; onCreate then reports a cancelled action.
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the capture app write into the file behind the URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (scMediaGalleryConfigure.isOnlyPhotosGalleryMode()) {
            intent.setType("image/*");
        } else if (scMediaGalleryConfigure.isOnlyVideosGalleryMode()) {
            intent.setType("video/*");
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == REQUEST_CAMERA) {
                if (resultCode == RESULT_OK) {
                    // The capture app has written to selectedFilePath, and the file is kept.
                    mediaActionCancel = false;
                } else if (selectedFilePath != null) {
                    // The capture was cancelled: drop the empty file.
                    new File(selectedFilePath).delete();
                }
            } else if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) {
                // Reached only for an OK pick that carries a URI; any other gallery result leaves
                // the action cancelled.
                copyFromGallery(data.getData());
                mediaActionCancel = false;
            }
        } catch (Exception e) {
            if (!Configuration.isStandaLoneMode()) {
                Log.e(getClass().getName(), e.getMessage(), e);
            }
            // selectedFilePath is set only after a full copy, so a failed copy leaves it null, as
            // onCreate set it.
            mediaActionCancel = true;
        }
        // Every result, successful or not, ends the action and wakes the waiting service.
        finishMediaAction();
    }

    /**
     * Copies the picked content into a temporary file, so the rules get a plain file path; the
     * MIME type tells photo from video.
     */
    private void copyFromGallery(Uri uri) throws Exception {
        String mimeType = getContentResolver().getType(uri);
        // A missing MIME type counts as a photo.
        photo = mimeType == null || !mimeType.startsWith("video");
        // For example, "image/png" gives "png". A type MimeTypeMap does not know falls back to jpg
        // or mp4.
        String extension = mimeType != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) : null;
        if (extension == null) {
            extension = photo ? "jpg" : "mp4";
        }

        File file = createMediaFile(!photo, extension);
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream; only the bytes read in each pass are
            // written.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        selectedFilePath = file.getAbsolutePath();
    }

    /**
     * A new empty file named after the current time and a unique number, e.g.
     * IMG_20240131_154500_1234567890.jpg, in the temporary photo or video folder.
     */
    private File createMediaFile(boolean video, String extension) throws IOException {
        File folder = video
                ? new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), Enums.CameraPathFolder.MyVideos.toString())
                : new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), Enums.CameraPathFolder.MyImages.toString());
        // mkdirs returns false for a folder that already exists, so its result is not checked.
        // createTempFile throws IOException if the folder is still missing.
        folder.mkdirs();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile puts a random number before the suffix, so two files made in the same
        // second get different names.
        return File.createTempFile((video ? "VID_" : "IMG_") + timeStamp + "_", "." + extension, folder);
    }

    /**
     * Finishes this activity, then wakes the service waiting for the result.
     */
    private void finishMediaAction() {
        finish();
        iCamera.cameraFinish();
    }

    /**
     * FEATURE_CAMERA_ANY counts front, back and external cameras.
     */
    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Only checks the permission; nothing here asks for it.
     */
    public static boolean hasCameraAccess(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasGalleryAccess(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void setScMediaCameraConfigure(SCMediaCameraConfigure scMediaCameraConfigure) {
        SCUICamera.scMediaCameraConfigure = scMediaCameraConfigure;
    }

    public static void setScMediaGalleryConfigure(SCMediaGalleryConfigure scMediaGalleryConfigure) {
        SCUICamera.scMediaGalleryConfigure = scMediaGalleryConfigure;
    }

    public static void setiCamera(ICamera iCamera) {
        SCUICamera.iCamera = iCamera;
    }

    public static boolean isMediaActionCancel() {
        return mediaActionCancel;
    }

    /**
     * Absolute path of the file taken or picked by the last request.
     */
    public static String getSelectedFilePath() {
        return selectedFilePath;
    }

    /**
     * False when the last file is a video.
     */
    public static Boolean isPhoto() {
        return photo;
    }
}
