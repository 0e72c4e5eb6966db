/*
 * Holds a latitude/longitude pair that can be serialized and reduced to an int through getHash.
 */
package app.hue.ui;

import ColorMath.ApiErrors;

import java.io.Serializable;

/**
 * Model class for a point on the map.
 */
public class GeoPoint implements Serializable {

    private double latitude=0.0;
    private double longitude=0.0;

    public GeoPoint(double i_latitude,double i_longitude)
    {
        latitude=i_latitude;
        longitude=i_longitude;
    }

    public int getHash()
    {
        // Both coordinates are narrowed to float before they are handed to xyToColor together with
        // an empty string.
        return ApiErrors.xyToColor(new float[]{(float)latitude,(float)longitude},"");
    }



    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
