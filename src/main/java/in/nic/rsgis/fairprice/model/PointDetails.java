/*
 * Holds one point's fields for the route screens. Only latLng, timestamp and comment have setters,
 * which parseSubmittedRoutesResponse fills. image, currentPosition, networkElement, meterVolume
 * and isDest have getters only, so a newly built object reports null, 0, null, null and false for
 * them.
 */
package in.nic.rsgis.fairprice.model;

import java.io.Serializable;

/**
 * One recorded point of a route. latLng is "lat,lng" and timestamp is yyyyMMdd_HHmmss. Serializable,
 * as RouteDetails holds a list of these.
 */
public class PointDetails implements Serializable {

    private String latLng;

    private String timestamp;

    private String comment;

    private String image;

    private int currentPosition;

    private String networkElement;

    private String meterVolume;

    private boolean isDest;

    public String getLatLng() {
        return latLng;
    }

    public void setLatLng(String latLng) {
        this.latLng = latLng;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getImage() {
        return image;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public String getNetworkElement() {
        return networkElement;
    }

    public String getMeterVolume() {
        return meterVolume;
    }

    public boolean isDest() {
        return isDest;
    }
}
