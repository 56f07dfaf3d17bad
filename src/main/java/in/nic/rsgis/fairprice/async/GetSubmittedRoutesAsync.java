/*
 * Loads the routes a user has submitted and shows them in the admin dashboard list. onPreExecute
 * dims the static AdminDashBoard.adminDashboardRV and hides the status views. doInBackground posts
 * user_id and token and parses the reply with Utility.parseSubmittedRoutesResponse. onPostExecute
 * hides the loading indicator, restores opacity, and then either sets an AdminDashboardAdapter on
 * the grouped routes or shows a message. The list is reached through a static field, so it must be
 * assigned before this task runs.
 */
package in.nic.rsgis.fairprice.async;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import in.nic.rsgis.fairprice.AdminDashBoard;
import in.nic.rsgis.fairprice.R;
import in.nic.rsgis.fairprice.action.AdminDashboardAdapter;
import in.nic.rsgis.fairprice.model.APIRouteDetails;
import in.nic.rsgis.fairprice.model.PointDetails;
import in.nic.rsgis.fairprice.model.RouteDetails;
import in.nic.rsgis.fairprice.utility.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetSubmittedRoutesAsync extends AsyncTask<String, Integer, APIRouteDetails> {

    private Context context;
    /**
     * These views belong to the calling screen; the task only changes their visibility and text.
     */
    private AVLoadingIndicatorView loadingIndicatorView;
    private ImageView statusImg;
    private TextView statusTxt;

    public GetSubmittedRoutesAsync(Context context,AVLoadingIndicatorView loadingIndicatorView,ImageView statusImg,TextView statusTxt) {
        this.context = context;
        this.loadingIndicatorView = loadingIndicatorView;
        this.statusImg = statusImg;
        this.statusTxt = statusTxt;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Alpha 0.4 marks the list as loading; every branch of onPostExecute sets it back to 1.0.
        AdminDashBoard.adminDashboardRV.setAlpha(0.4F);
        statusImg.setVisibility(View.GONE);
        statusTxt.setVisibility(View.GONE);
    }

    @Override
    protected APIRouteDetails doInBackground(String... args) {
        try {
            // args: 0 endpoint URL, 1 user ID, 2 token.
            String url = args[0];
            String input = prepareJSON(args[1], args[2]);
            String response = Utility.getResponse(url, input);
            if (response != null) {
                return Utility.parseSubmittedRoutesResponse(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null covers both no response and any exception; onPostExecute shows server_error for it.
        return null;
    }

    private String prepareJSON(String userID,String token) {

        String callerJSON = null;

        try {

            JSONObject parentJSON = new JSONObject();
            parentJSON.put("user_id", userID);
            parentJSON.put("token",token);
            callerJSON = parentJSON.toString();

        } catch (Exception e) {

            e.printStackTrace();
        }

        return callerJSON;
    }

    @Override
    protected void onPostExecute(APIRouteDetails result) {
        super.onPostExecute(result);
        // A null result shows server_error. A false status shows the server's message. A true
        // status with a null or empty list shows route_details_not_found.
        if (result != null) {
            if (result.isStatus()) {
                // The parsed list is grouped before display because each route is built only from
                // the first point of each matching entry.
                if (result.getRouteDetailsList() != null && result.getRouteDetailsList().size() > 0) {
                    List<RouteDetails> filteredRoutesList = getFilteredRouteDetails(result.getRouteDetailsList());
                    loadingIndicatorView.hide();
                    AdminDashBoard.adminDashboardRV.setAlpha(1.0F);

                    if(AdminDashBoard.adminDashboardRV!=null){

                        AdminDashBoard.adminDashboardRV.setAdapter(new AdminDashboardAdapter(context,filteredRoutesList));
                    }
                } else {
                    loadingIndicatorView.hide();
                    AdminDashBoard.adminDashboardRV.setAlpha(1.0F);
                    statusTxt.setText(context.getString(R.string.route_details_not_found));
                    statusImg.setVisibility(View.VISIBLE);
                    statusTxt.setVisibility(View.VISIBLE);
                }

            } else {

                loadingIndicatorView.hide();
                AdminDashBoard.adminDashboardRV.setAlpha(1.0F);
                statusTxt.setText(result.getMessage());
                statusImg.setVisibility(View.VISIBLE);
                statusTxt.setVisibility(View.VISIBLE);
            }
        } else {

            loadingIndicatorView.hide();
            AdminDashBoard.adminDashboardRV.setAlpha(1.0F);
            statusTxt.setText(context.getString(R.string.server_error));
            statusImg.setVisibility(View.VISIBLE);
            statusTxt.setVisibility(View.VISIBLE);
        }

    }
    // Groups the per-point rows by route ID, one RouteDetails per route
    private List<RouteDetails> getFilteredRouteDetails(List<RouteDetails> routeList){
        List<RouteDetails> filteredRouteList = new ArrayList<>();
        List<String> routeIDList = new ArrayList<>();
        // Collects each entry's route ID; duplicates are kept here and passed to
        // Utility.removeDuplicate next.
        for(int i=0; i<routeList.size(); i++){
            routeIDList.add(routeList.get(i).getRouteID());
        }
        routeIDList = Utility.removeDuplicate(routeIDList);
        for (int i=0; i<routeIDList.size(); i++){
            String routeID = routeIDList.get(i);
            RouteDetails routeDetails = new RouteDetails();
            routeDetails.setRouteID(routeID);
            List<PointDetails> pointDetailsList = new ArrayList<>();
            // Example: entries R1 (point p1), R2 (p2), R1 (p3) give route R1 the points [p1, p3],
            // with gp and work type taken from the p1 entry.
            for(int j=0; j<routeList.size(); j++){
                RouteDetails rDetails = routeList.get(j);
                // Matching ignores case, so IDs that differ only in case merge into one route.
                if(routeID.equalsIgnoreCase(rDetails.getRouteID())){
                    // An empty point list means this is the first match, so only that entry
                    // supplies gp and work type; later matches do not overwrite them.
                    if(pointDetailsList.isEmpty()){
                        routeDetails.setGp(rDetails.getGp());
                        routeDetails.setWorkType(rDetails.getWorkType());
                    }
                    // Only index 0 of each entry's point list is taken; an empty list throws
                    // IndexOutOfBoundsException here.
                    PointDetails pointDetails = rDetails.getPointDetailsList().get(0);
                    pointDetailsList.add(pointDetails);
                }
            }
            routeDetails.setPointDetailsList(pointDetailsList);
            filteredRouteList.add(routeDetails);
        }
        return filteredRouteList;
    }
}
