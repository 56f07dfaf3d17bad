package in.nic.rsgis.fairprice.utility;

import in.nic.rsgis.fairprice.GetLocation;

/**
 * Distances between two points in metres, over the haversine in GetLocation.
 */
public class DistanceCalculator {

    public static float getDistanceInMeterFrom2LatLng(double latA, double lngA, double latB, double lngB) {
        return GetLocation.distFrom2LocationsInMeter(latA, lngA, latB, lngB);
    }

    /**
     * True when the two points lie within radiusInMeter of each other, the edge included.
     */
    public static boolean getDistanceStatusFrom2LatLng(double latA, double lngA, double latB, double lngB, double radiusInMeter) {
        return getDistanceInMeterFrom2LatLng(latA, lngA, latB, lngB) <= radiusInMeter;
    }
}
