/*
 * Serializable holder for one route: its ID, GP, user, work type, a list of PointDetails and two
 * int status flags. The setters store values as given, with no checks.
 */
package in.nic.rsgis.fairprice.model;

import java.io.Serializable;
import java.util.List;

public class RouteDetails implements Serializable {

    private String routeID;

    private String gp;

    private String userID;

    private String workType;

    /**
     * The setter keeps the caller's list reference. Serializing the route also needs every
     * PointDetails in the list to be Serializable.
     */
    private List<PointDetails> pointDetailsList;

    /**
     * Both int flags read 0 until they are set.
     */
    private int isSync;

    private int isSubmitted;

    public String getRouteID() {
        return routeID;
    }

    public void setRouteID(String routeID) {
        this.routeID = routeID;
    }

    public String getGp() {
        return gp;
    }

    public void setGp(String gp) {
        this.gp = gp;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public List<PointDetails> getPointDetailsList() {
        return pointDetailsList;
    }

    public void setPointDetailsList(List<PointDetails> pointDetailsList) {
        this.pointDetailsList = pointDetailsList;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public int getIsSubmitted() {
        return isSubmitted;
    }

    public void setIsSubmitted(int isSubmitted) {
        this.isSubmitted = isSubmitted;
    }
}
