/*
 * Plain Jackson bean whose setters fill each coordinate; a coordinate missing from the JSON stays
 * null, and other properties are skipped.
 */
package com.calsavio.matrui.map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A latitude/longitude pair, read from "centerCoordinateLocation" of a map view.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SCUICoordinateLocation {

    /**
     * Boxed, so a missing value stays null instead of 0; check before unboxing.
     */
    private Double latitude;
    private Double longitude;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
