/*
 * Holds camera and gallery settings as one process-wide set of flags behind a lazily created
 * shared instance. The getters and setters on the instance read and write static fields, so every
 * instance, and every caller of getInstance, sees the same values.
 */
package com.calsavio.matrrulerunner;

public class MediaCameraHelper {
    /**
     * Created on the first call of getInstance and reused afterwards.
     */
    private static MediaCameraHelper instance;
    /**
     * Defaults: the gallery shows photos or videos, photo mode is on, the torch is on, the back
     * camera is the default and rotation is on; the other flags start false.
     */
    private static boolean photosOrVideosGalleryMode = true;
    private static boolean onlyPhotosGalleryMode;
    private static boolean onlyVideosGalleryMode;
    private static boolean photoMode = true;
    private static boolean videoMode;
    private static boolean torchEnabled = true;
    private static boolean frontCameraAsDefault;
    private static boolean backCameraAsDefault = true;
    private static boolean rotateCameraEnabled = true;

    public static MediaCameraHelper getInstance() {
        if (MediaCameraHelper.instance == null) {
            MediaCameraHelper.instance = new MediaCameraHelper();
        }
        return MediaCameraHelper.instance;
    }

    public boolean isPhotoMode() {
        return photoMode;
    }

    public void setPhotoMode(boolean photoMode) {
        // Each setter writes the shared static flag and changes only that flag, so related pairs
        // such as photo and video mode or front and back camera are not adjusted together.
        this.photoMode = photoMode;
    }

    public boolean isVideoMode() {
        return videoMode;
    }

    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }

    public boolean isTorchEnabled() {
        return torchEnabled;
    }

    public void setTorchEnabled(boolean torchEnabled) {
        this.torchEnabled = torchEnabled;
    }

    public boolean isFrontCameraAsDefault() {
        return frontCameraAsDefault;
    }

    public void setFrontCameraAsDefault(boolean frontCameraAsDefault) {
        this.frontCameraAsDefault = frontCameraAsDefault;
    }

    public boolean isBackCameraAsDefault() {
        return backCameraAsDefault;
    }

    public void setBackCameraAsDefault(boolean backCameraAsDefault) {
        this.backCameraAsDefault = backCameraAsDefault;
    }

    public boolean isRotateCameraEnabled() {
        return rotateCameraEnabled;
    }

    public void setRotateCameraEnabled(boolean rotateCameraEnabled) {
        this.rotateCameraEnabled = rotateCameraEnabled;
    }

    public boolean isPhotosOrVideosGalleryMode() {
        return photosOrVideosGalleryMode;
    }

    public void setPhotosOrVideosGalleryMode(boolean photosOrVideosGalleryMode) {
        this.photosOrVideosGalleryMode = photosOrVideosGalleryMode;
    }

    public boolean isOnlyPhotosGalleryMode() {
        return onlyPhotosGalleryMode;
    }

    public void setOnlyPhotosGalleryMode(boolean onlyPhotosGalleryMode) {
        this.onlyPhotosGalleryMode = onlyPhotosGalleryMode;
    }

    public boolean isOnlyVideosGalleryMode() {
        return onlyVideosGalleryMode;
    }

    public void setOnlyVideosGalleryMode(boolean onlyVideosGalleryMode) {
        this.onlyVideosGalleryMode = onlyVideosGalleryMode;
    }
}
