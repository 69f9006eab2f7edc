/*
 * Wraps a captured photo or video file as a rule literal, tracked by a temporary path, the path of
 * its saved gallery copy, and a URL field synced from the temporary path. saveInGallery checks
 * storage permission and mount state, then either re-encodes the image as a PNG under Pictures or
 * copies the video bytes under Movies. Either way, both paths then point at the new file. On API
 * 23 and above, the storage checks start PermissionActivity and block the calling thread on a
 * static lock. They wait until permissionGranted or permissionDenied sets the shared answered flag
 * and notifies. Ordering comparisons throw; equality goes through isEqualTo or compareTo.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.media;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDouble;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleCallableLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.IPermission;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrCurrentActivity;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.PermissionActivity;
import com.calsavio.matrutil.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SCMediaFile extends SCSimpleCallableLiteral implements IPermission {

    /**
     * Static, so every instance shares one lock and one answered flag. answered starts true and is
     * set false only just before a permission request, so a check waits only while a request is
     * outstanding.
     */
    private static Object lock = new Object();
    private static boolean answered = true;
    /**
     * Marker that getURL places between the path and the compression level, for example "/x/p.jpg"
     * at level 75 becomes "/x/p.jpg{compressLevel}75".
     */
    public static final String COMPRESSION_LEVEL_KEY = "{compressLevel}";

    /**
     * Assigned only from TEMP_URL by getURL and getPathURL, or directly by setURL. It takes part
     * in isEqualTo, so two files with the same temporary path can still differ if only one has had
     * getURL called.
     */
    private String URL = "";
    private String URL_SAVED_IN_GALLERY = "";
    private String TEMP_URL = "";
    private Boolean isPhoto = true;
    private Boolean isVideo = false;

    /**
     * Percentage from 0 to 100 passed to Bitmap.compress when an image is saved;
     * setCompressionLevel maps a 0.0–1.0 fraction onto it.
     */
    private int compressionLevel = 75;

    public SCMediaFile() {

        registerMethods();
    }

    public void registerMethods() {

        Class[] emptyArgsTypes = new Class[0];
        Class[] objectArgsTypes = new Class[] { Object.class };
        // setCompressionLevel is the one registered method that takes an argument, and it must be
        // an SCDouble.
        Class[] numberArgsTypes = new Class[] { SCDouble.class };

        registerMethodToSignatureName(new Object[] { Enums.CallMethod.getURL.toString(),  emptyArgsTypes }, Enums.CallMethod.getURL.toString());
        registerMethodToSignatureName(new Object[] { Enums.CallMethod.saveInGallery.toString(),  emptyArgsTypes}, Enums.CallMethod.saveInGallery.toString());
        registerMethodToSignatureName(new Object[] { Enums.CallMethod.isPhoto.toString(),  emptyArgsTypes }, Enums.CallMethod.isPhoto.toString());
        registerMethodToSignatureName(new Object[] { Enums.CallMethod.isVideo.toString(),  emptyArgsTypes }, Enums.CallMethod.isVideo.toString());
        registerMethodToSignatureName(new Object[] { Enums.CallMethod.fileExists.toString(), emptyArgsTypes}, Enums.CallMethod.fileExists.toString());
        registerMethodToSignatureName(new Object[] { Enums.CallMethod.isEqualTo.toString(),  objectArgsTypes}, Enums.CallMethod.isEqualTo.toString());
        registerMethodToSignatureName(new Object[] { Enums.CallMethod.setCompressionLevel.toString(),  numberArgsTypes}, Enums.CallMethod.setCompressionLevel.toString());
    }

    public SCString getURL() throws MatrException.MatrMediaException {

        // Syncs URL to the bare temporary path, without the compression suffix, before building
        // the returned string.
        this.URL = getTEMP_URL();
        return new SCString(getTEMP_URL().concat(COMPRESSION_LEVEL_KEY + this.compressionLevel));
    }

    public SCString getPathURL() throws MatrException.MatrMediaException {

        // Runs the read-permission flow first and refuses to hand out the path when storage is
        // mounted read-only.
        if (isExternalStorageReadOnly()){
            MatrException.MatrMediaException exception = new MatrException.MatrMediaException("Has been an exception when trying to save media file.");
            throw exception;
        }

        this.URL = getTEMP_URL();
        return new SCString(getTEMP_URL());
    }

    public void setURL(String value) {

        this.URL = value;
    }

    public SCString saveInGallery() throws MatrException {

        //Check for Write permission.
        if (!isExternalStorageWritable()) {
            throw new MatrException.MatrMediaException("Error trying to access media gallery without permission.");
        }
        //Validate external storage is not ready only.
        if (isExternalStorageReadOnly()) {
            throw new MatrException.MatrMediaException("Error trying to save media file in gallery.");
        }

        //Validate type of media: Photo and/or video.
        if (this.isPhoto) {
            saveImageToGallery();
        } else if (this.isVideo) {
            saveVideoToGallery();
        } else {
            throw new MatrException.MatrMediaException("Error trying to save media file in gallery.");
        }

        // When the gallery copy already existed, the save helpers return early and this returns
        // the existing path unchanged.
        return new SCString(this.URL_SAVED_IN_GALLERY);
    }

    /**
     * The photo and video flags are independent: setPhoto and setVideo set each alone, starting
     * from photo true and video false.
     */
    public SCBoolean isPhoto() {

        return new SCBoolean(this.isPhoto);
    }

    public SCBoolean isVideo() {

        return new SCBoolean(this.isVideo);
    }

    public void setPhoto(Boolean value) {
        this.isPhoto = value;
    }

    public void setVideo(Boolean value) {
        this.isVideo = value;
    }

    public String getURL_SAVED_IN_GALLERY() {
        return URL_SAVED_IN_GALLERY;
    }

    public void setURL_SAVED_IN_GALLERY(String URL_SAVED) {
        this.URL_SAVED_IN_GALLERY = URL_SAVED;
    }

    public String getTEMP_URL() {
        return TEMP_URL;
    }

    public void setTEMP_URL(String TEMP_URL) {
        this.TEMP_URL = TEMP_URL;
    }

    /* Checks if external storage is available for read only */
    public boolean isExternalStorageReadOnly() {

        // On API 23 and above without read permission, this asks the user through
        // PermissionActivity and waits for the answer. After waking, it does not check the
        // permission again. The result comes only from the storage state, true just when it is
        // MEDIA_MOUNTED_READ_ONLY.
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(MatrCurrentActivity.getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // answered is cleared before the activity starts, so a callback that arrives before
            // the wait begins leaves it true and the loop below never blocks.
            synchronized (lock) {
                answered = false;
            }
            // Registers this instance as the callback target, and the request code travels in the
            // "permissions" extra. FLAG_ACTIVITY_NEW_TASK is set on the intent.
            PermissionActivity.setIPermission(this);
            Intent intent = new Intent(MatrApp.getContext(), PermissionActivity.class);
            ArrayList<Integer> permissions = new ArrayList<>();
            permissions.add(PermissionActivity.REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);
            intent.putIntegerArrayListExtra("permissions", permissions);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MatrCurrentActivity.getActivity().startActivity(intent);

            // Blocks until the permission callback notifies the lock
            synchronized (lock) {
                try {
                    // The loop re-checks the flag after each wake-up, so a spurious wake-up does
                    // not end the wait early.
                    while (!answered) {
                        lock.wait();
                    }
                } catch (InterruptedException ex) {
                    if (!Configuration.isStandaLoneMode()) {
                        Log.e(this.getClass().getName(), ex.getMessage(), ex);
                    }
                }
            }
        }
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {

        // Same request-and-wait flow as the read check but for write permission. It returns true
        // only when the storage state is MEDIA_MOUNTED, whether or not the user granted the
        // request.
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(MatrCurrentActivity.getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            synchronized (lock) {
                answered = false;
            }
            PermissionActivity.setIPermission(this);
            Intent intent = new Intent(MatrApp.getContext(), PermissionActivity.class);
            ArrayList<Integer> permissions = new ArrayList<>();
            permissions.add(PermissionActivity.REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
            intent.putIntegerArrayListExtra("permissions", permissions);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MatrCurrentActivity.getActivity().startActivity(intent);

            // Blocks until the permission callback notifies the lock
            synchronized (lock) {
                try {
                    while (!answered) {
                        lock.wait();
                    }
                } catch (InterruptedException ex) {
                    if (!Configuration.isStandaLoneMode()) {
                        Log.e(this.getClass().getName(), ex.getMessage(), ex);
                    }
                }
            }
        }
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    /* Checks if the file is into local storage */
    public SCBoolean fileExists() throws MatrException.MatrMediaException {

        //Check for external storage READ permission
        if (isExternalStorageReadOnly()) {

            return new SCBoolean(false);
        }
        // Empty or null paths are skipped. The temporary path is tried before the gallery path,
        // and the first existing file gives true.
        if (!StringUtil.isNullOrEmpty(this.TEMP_URL)) {

            File file = new File(this.TEMP_URL);
            if (file.exists()) {

                return new SCBoolean(true);
            }
        }
        if (!StringUtil.isNullOrEmpty(this.URL_SAVED_IN_GALLERY)) {

            File file2 = new File(this.URL_SAVED_IN_GALLERY);
            if (file2.exists()) {

                return new SCBoolean(true);
            }
        }
        return new SCBoolean(false);
    }

    /* Saves image to Gallery */
    private void saveImageToGallery() throws MatrException {

        FileOutputStream fos;
        File tmpFile = new File(this.getTEMP_URL());
        File file = new File(this.getURL_SAVED_IN_GALLERY());

        // A save that has already happened is skipped: the gallery path must be non-empty and its
        // file must still exist.
        if (file.exists() && !this.getURL_SAVED_IN_GALLERY().isEmpty()) {
            return;
        }
        try {
            Uri uri = Uri.fromFile(tmpFile);
            // Decodes the temporary file into a bitmap through the content resolver, so the
            // gallery copy is re-encoded rather than copied byte for byte.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(MatrCurrentActivity.getActivity().getContentResolver(), uri);

            // The name comes from a timestamp with one-second resolution, so a numeric suffix is
            // added when that name is already taken.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File folderPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Enums.CameraPathFolder.MyImages.toString());
            folderPath.mkdirs();

            File photoFile = new File(folderPath, "IMG_"+ timeStamp + ".png");
            // Example: if IMG_<stamp>.png exists, _1 is tried, then _2, until a free name is
            // found.
            for (int i = 1; photoFile.exists(); i++) {
                photoFile = new File(folderPath, "IMG_"+ timeStamp + "_" + i + ".png");
            }
            fos = new FileOutputStream(photoFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, compressionLevel, fos);
            fos.flush();
            fos.close();

            // Both paths now name the gallery copy, so later getURL, fileExists and repeated
            // saveInGallery calls use it.
            this.URL_SAVED_IN_GALLERY = photoFile.getAbsolutePath();
            this.TEMP_URL = photoFile.getAbsolutePath();

        } catch (IOException e) {

            if (e.getCause() != null) {
                if (e.getCause().getMessage() != null) {

                    MatrException ex = new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", Enums.CallMethod.saveInGallery.toString(), e.getCause().getMessage());
                    throw ex;
                } else {

                    MatrException ex = new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", Enums.CallMethod.saveInGallery.toString(), "Error trying to save file");
                    throw ex;
                }
            } else {

                if (e.getMessage() != null) {

                    MatrException ex = new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", Enums.CallMethod.saveInGallery.toString(), e.getMessage());
                    throw ex;
                } else {

                    MatrException ex = new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", Enums.CallMethod.saveInGallery.toString(), "Error trying to save file");
                    throw ex;
                }
            }
        }
    }

    /* Saves video to Gallery */
    private void saveVideoToGallery() throws MatrException {

        // Same flow as the image save, but the bytes are copied as they are, with no re-encoding,
        // into a "VID_<timestamp>.mp4" file under Movies, with a numeric suffix when that name is
        // already taken.
        File tmpFile = new File(TEMP_URL);
        // The temporary file is read back through the content resolver using a file Uri.
        Uri uri = Uri.fromFile(tmpFile);

        File file = new File(this.getURL_SAVED_IN_GALLERY());

        // Same early exit as the image save when a gallery copy already exists.
        if (file.exists() && !this.getURL_SAVED_IN_GALLERY().isEmpty()) {
            return;
        }

        try {
            FileInputStream videoInputStream = MatrCurrentActivity.getActivity().getContentResolver().openAssetFileDescriptor(uri, "r").createInputStream();

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

            File folderPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), Enums.CameraPathFolder.MyVideos.toString());
            if (!folderPath.exists()) {
                folderPath.mkdirs();
            }

            File videoFile = new File(folderPath, "VID_"+ timeStamp + ".mp4");
            for (int i = 1; videoFile.exists(); i++) {
                videoFile = new File(folderPath, "VID_"+ timeStamp + "_" + i + ".mp4");
            }
            FileOutputStream videoOutputStream = new FileOutputStream(videoFile);

            // Copies in 1 KB chunks. read returns -1 at end of stream, which ends the loop because
            // the test is len > 0.
            byte[] buf = new byte[1024];
            int len;
            while ((len = videoInputStream.read(buf)) > 0) {

                videoOutputStream.write(buf, 0, len);
            }
            videoInputStream.close();
            videoOutputStream.close();

            // Repoints both paths at the gallery copy, as the image save does.
            this.URL_SAVED_IN_GALLERY = videoFile.getAbsolutePath();
            this.TEMP_URL = videoFile.getAbsolutePath();

        }  catch (IOException e) {

            if (e.getCause() != null) {
                if (e.getCause().getMessage() != null) {

                    MatrException ex = new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", Enums.CallMethod.saveInGallery.toString(), e.getCause().getMessage());
                    throw ex;
                } else {

                    MatrException ex = new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", Enums.CallMethod.saveInGallery.toString(), "Error trying to save file");
                    throw ex;
                }
            } else {

                if (e.getMessage() != null) {

                    MatrException ex = new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", Enums.CallMethod.saveInGallery.toString(), e.getMessage());
                    throw ex;
                } else {

                    MatrException ex = new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", Enums.CallMethod.saveInGallery.toString(), "Error trying to save file");
                    throw ex;
                }
            }
        }
    }

    @Override
    public SCBoolean isEqualTo(Object value) throws MatrException {

        // Starts false: SCNull, values of other types, or any differing field all give false. URL,
        // gallery path and temporary path are compared with String.equals; the photo and video
        // flags are compared with ==.
        Boolean response = false;
        if (isNotNull(this)) {
            if (value instanceof SCNull) {
                return new SCBoolean(response);
            }

            if (value instanceof SCMediaFile) {
                SCMediaFile desiredMedia = (SCMediaFile)value;
                if (this.URL.equals(desiredMedia.URL) &&
                        this.URL_SAVED_IN_GALLERY.equals(desiredMedia.URL_SAVED_IN_GALLERY) &&
                        this.TEMP_URL.equals(desiredMedia.TEMP_URL) &&
                        this.isPhoto == desiredMedia.isPhoto &&
                        this.isVideo == desiredMedia.isVideo) {
                    response = true;
                    return new SCBoolean(response);
                }
            }
        }
        return new SCBoolean(response);
    }

    public void setCompressionLevel(SCDouble value) throws MatrException {

        // Clamps to 0.0–1.0, scales to a percentage and truncates, for example 0.756 → 75, 1.5 →
        // 100, -2 → 0.
        double compression = Math.max(Math.min(value.getNumber().doubleValue(), 1.0), 0.0);
        compressionLevel = ((int)(compression * 100));
    }

    @Override
    public boolean asBoolean() {
        // Delegates unchanged to the parent's truth conversion.
        return super.asBoolean();
    }

    @Override
    public boolean compareTo(SCSimpleLiteral value) {

        // Unlike isEqualTo, this compares no fields. It is true only for another SCMediaFile whose
        // hashCode matches this one's.
        if (!(value instanceof SCMediaFile))
            return false;

        if (hashCode() == value.hashCode())
            return true;

        return false;
    }

    @Override
    public boolean compareGreaterThan(SCSimpleLiteral value) throws MatrException.MatrOperationException {

        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                ">", this.getType(), value.getType());
    }

    @Override
    public boolean compareLessThan(SCSimpleLiteral value) throws MatrException.MatrOperationException {

        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                "<", this.getType(), value.getType());
    }

    @Override
    public boolean compareGreaterThanOrEqual(SCSimpleLiteral value) throws MatrException.MatrOperationException {

        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                ">=", this.getType(), value.getType());
    }

    @Override
    public boolean compareLessThanOrEqual(SCSimpleLiteral value) throws MatrException.MatrOperationException {

        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                "<=", this.getType(), value.getType());
    }

    /**
     * Called back when the permission is granted. It sets the shared flag and wakes one thread
     * blocked in a storage check.
     */
    @Override
    public void permissionGranted() {
        synchronized (lock) {
            answered = true;
            lock.notify();
        }
    }

    /**
     * A denial wakes the waiter exactly as a grant does. The storage check then reports from the
     * storage state alone.
     */
    @Override
    public void permissionDenied() {
        synchronized (lock) {
            answered = true;
            lock.notify();
        }
    }

    /**
     * Type name used in the operation error messages above.
     */
    @Override
    public String getType() {

        return Enums.LiteralType.MediaFile.toString();
    }

    /**
     * A media file literal is never a null literal.
     */
    @Override
    public boolean isNull() {

        return false;
    }
}
