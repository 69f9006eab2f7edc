/*
 * Holds one marker's values as plain mutable fields with getters and setters; no setter checks or
 * converts its input, so each value is stored exactly as the caller passes it.
 */
package com.calsavio.matrui.views;

/**
 * One map marker, built at run time from an item of the map's bound "Marker" list. The position is
 * the item's index in that list.
 */
public class SCUIMapViewMarkerVM {

    /**
     * Until a setter runs, the fields keep Java defaults: null for the strings, false for
     * showBubble, and 0 for position and both coordinates.
     */
    private int position;
    private String title;
    private String description;
    private boolean showBubble;
    private String tintColor;
    private String leftIcon;
    /**
     * Coordinates have no range check: for example, setLatitude(95) stores 95 and getLatitude
     * returns 95 unchanged.
     */
    private double latitude;
    private double longitude;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isShowBubble() {
        return showBubble;
    }

    public void setShowBubble(boolean showBubble) {
        this.showBubble = showBubble;
    }

    public String getTintColor() {
        return tintColor;
    }

    public void setTintColor(String tintColor) {
        this.tintColor = tintColor;
    }

    public String getLeftIcon() {
        return leftIcon;
    }

    public void setLeftIcon(String leftIcon) {
        this.leftIcon = leftIcon;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
