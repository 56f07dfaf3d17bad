package in.nic.rsgis.fairprice.model;

import java.util.List;

/**
 * Submitted routes answered by the server, one RouteDetails per row, with the answer's status and
 * message.
 */
public class APIRouteDetails {

    private boolean status;

    private String message;

    private List<RouteDetails> routeDetailsList;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<RouteDetails> getRouteDetailsList() {
        return routeDetailsList;
    }

    public void setRouteDetailsList(List<RouteDetails> routeDetailsList) {
        this.routeDetailsList = routeDetailsList;
    }
}
