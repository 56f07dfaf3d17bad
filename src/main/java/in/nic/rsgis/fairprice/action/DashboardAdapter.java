/*
 * Binds locally stored routes, each held as a JSON string, to dashboard cards. onBindViewHolder
 * reads the keys "0", "1" and "2" as route ID, name and timestamp. It wires three actions to the
 * route ID: upload through UserSubmitTask when online, open GetPointDetails, and delete after a
 * confirmation, which then restarts DashBoard. The upload task receives the DBManager instance,
 * while lookup and deletion go through the static DBManager.helper. createJSON builds a RootClass
 * payload from a RouteDetails plus the stored user ID and token.
 */
package in.nic.rsgis.fairprice.action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import in.nic.rsgis.fairprice.DashBoard;
import in.nic.rsgis.fairprice.GetPointDetails;
import in.nic.rsgis.fairprice.R;
import in.nic.rsgis.fairprice.async.UserSubmitTask;
import in.nic.rsgis.fairprice.connection.ConnectionDetector;
import in.nic.rsgis.fairprice.database.DBManager;
import in.nic.rsgis.fairprice.model.PointDetails;
import in.nic.rsgis.fairprice.model.RouteDetails;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists locally saved FPS points. Each card opens its point's details, and can upload its point
 * or delete it from the local database.
 */
public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.MyViewHolder> {
    Typeface typeface = null;
    private Context context;
    private DBManager dbManager;
    /**
     * Each entry is a JSON object string whose keys are the digits "0", "1" and "2" rather than
     * field names, holding route ID, name and timestamp in that order.
     */
    private List<String> routeList;
    private SharedPreferences userPrefs, detailsPrefs;

    public DashboardAdapter(Context context, DBManager dbManager, List<String> routeList) {
        this.context = context;
        this.dbManager = dbManager;
        this.routeList = routeList;

        userPrefs = context.getSharedPreferences("USER_CREDENTIALS", Context.MODE_PRIVATE);
        detailsPrefs = context.getSharedPreferences("MY_DETAILS", Context.MODE_PRIVATE);

        typeface = Typeface.createFromAsset(context.getAssets(), "c.ttf");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Recycled holders keep the previous row's text and listeners, so these are cleared first.
        // A failure further down then leaves blanks and no actions rather than the earlier row's.
        holder.dateTxt.setText("");
        holder.timeTxt.setText("");
        holder.uploadBtn.setOnClickListener(null);
        holder.deleteBtn.setOnClickListener(null);
        holder.containerCard.setOnClickListener(null);
        try {
            // A malformed string or a missing key throws JSONException, which is caught at the
            // end. In that case routeNoTxt is not set either and keeps its recycled text.
            JSONObject jsonObject = new JSONObject(routeList.get(position));

            // routeID is final so all three listeners below capture this row's ID.
            final String routeID = jsonObject.getString("0");
            String routeName = jsonObject.getString("1");
            String timeStamp = jsonObject.getString("2");

            // Labels are 1-based: position 2 shows "FPS Point 3 : (" followed by the route name
            // and ")".
            holder.routeNoTxt.setText("FPS Point " + (position + 1) + " : (" + routeName + ")");

            // Z accepts only an RFC 822 offset such as +0530, so a trailing "Z" or "+05:30" fails
            // to parse. Because parsing comes before the listeners are set, a bad timestamp leaves
            // both buttons and the card's tap without handlers.
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(timeStamp);
            // The month name follows the default locale, and hh with a turns 14:05:09 into
            // 02:05:09 PM.
            holder.dateTxt.setText(new SimpleDateFormat("MMM dd, yyyy").format(date));
            holder.timeTxt.setText(new SimpleDateFormat("hh:mm:ss a").format(date));

            holder.uploadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connectivity is checked when the button is tapped, not when the card is
                    // bound, so a card bound offline can still upload later.
                    if (new ConnectionDetector(context).isConnectingToInternet()) {
                        // The upload payload is read from the database at tap time. A null result
                        // means nothing is stored under this ID, and only a toast is shown.
                        String routeDetails = DBManager.helper.getRouteDetails(routeID);
                        if (routeDetails != null) {
                            UserSubmitTask submitTask = new UserSubmitTask(context, dbManager, routeID);
                            // The task's first argument is the base URL joined with the string
                            // resource named API_SAVE_ROUTE_PATH_TEST, and its second is the
                            // stored payload.
                            submitTask.execute(context.getString(R.string.API_BASE_URL) + context.getString(R.string.API_SAVE_ROUTE_PATH_TEST), routeDetails);
                        } else {
                            Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.con_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            holder.containerCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GetPointDetails.class);
                    // Only the ID travels in this intent, whereas the admin adapter passes a whole
                    // RouteDetails object.
                    intent.putExtra("ROUTE_ID", routeID);
                    context.startActivity(intent);
                }
            });

            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

                    // Setting Dialog Message
                    alertDialog.setMessage("Are you sure to delete this route?");

                    // When rows are deleted, the dashboard is restarted rather than routeList
                    // being edited in place. If the count is 0, nothing else happens and the card
                    // stays.
                    alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (DBManager.helper.deleteRouteDetails(routeID) > 0) {
                                dialog.dismiss();
                                Intent intent = new Intent(context, DashBoard.class);
                                // The context must be an Activity, because it is cast and finished
                                // right after this start, replacing the old dashboard.
                                intent.putExtra("IS_FROM", "DashBoard");
                                context.startActivity(intent);
                                ((Activity) context).finish();
                            }
                        }
                    });
                    alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertDialog.show();
                }
            });
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds {"RootClass": {...}} from route-level fields plus a route_details array with one
     * object per point, and returns null for null details or on JSONException. route_id and
     * non-empty comments are URI-encoded, so a space becomes %20. Empty comments and images, and a
     * missing token, are written as JSON null.
     */
    private String createJSON(RouteDetails details) {
        String json = null;
        if (details != null) {
            try {
                JSONObject rootClassJSON = new JSONObject();
                JSONObject parentJSON = new JSONObject();

                parentJSON.put("route_id", Uri.encode(details.getRouteID()));
                // org.json drops a key that is put with a null value, so when no USER_ID is
                // stored, user_id is left out entirely. token, by contrast, is written as an
                // explicit JSONObject.NULL.
                parentJSON.put("user_id", userPrefs.getString("USER_ID", null));
                parentJSON.put("gp", details.getGp());
                parentJSON.put("work_type", details.getWorkType());
                if (userPrefs.getString("TOKEN", null) != null) {
                    parentJSON.put("token", userPrefs.getString("TOKEN", null));
                } else {
                    parentJSON.put("token", JSONObject.NULL);
                }

                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < details.getPointDetailsList().size(); i++) {
                    JSONObject pointJson = new JSONObject();
                    PointDetails pointDetails = details.getPointDetailsList().get(i);
                    // A null point still adds an empty {} to the array, so array indices stay
                    // aligned with the point list.
                    if (pointDetails != null) {
                        pointJson.put("lat_lng", pointDetails.getLatLng());
                        pointJson.put("current_pos", pointDetails.getCurrentPosition());
                        if (pointDetails.getComment() != null && pointDetails.getComment().length() > 0) {
                            pointJson.put("comment", Uri.encode(pointDetails.getComment()));
                        } else {
                            pointJson.put("comment", JSONObject.NULL);
                        }
                        if (pointDetails.getImage() != null && pointDetails.getImage().length() > 0) {
                            pointJson.put("image", pointDetails.getImage());
                        } else {
                            pointJson.put("image", JSONObject.NULL);
                        }
                        pointJson.put("network_element", pointDetails.getNetworkElement());
                        pointJson.put("meter_vol", pointDetails.getMeterVolume());
                        pointJson.put("is_dest", pointDetails.isDest());
                    }
                    jsonArray.put(pointJson);
                }

                parentJSON.put("route_details", jsonArray);
                rootClassJSON.put("RootClass", parentJSON);
                json = rootClassJSON.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    @Override
    public int getItemCount() {
        return routeList.size();
    }

    /**
     * The buttons and card are package-private and bound by ID, so onBindViewHolder can reset
     * their listeners on every bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView routeNoTxt, dateTxt, timeTxt;
        Button uploadBtn, deleteBtn;

        CardView containerCard;

        public MyViewHolder(View itemView) {
            super(itemView);
            containerCard = (CardView) itemView.findViewById(R.id.container_card);
            routeNoTxt = (TextView) itemView.findViewById(R.id.route_no_txt);
            dateTxt = (TextView) itemView.findViewById(R.id.date_txt);
            timeTxt = (TextView) itemView.findViewById(R.id.time_txt);
            uploadBtn = (Button) itemView.findViewById(R.id.upload_btn);
            deleteBtn = (Button) itemView.findViewById(R.id.delete_btn);
        }
    }
}
