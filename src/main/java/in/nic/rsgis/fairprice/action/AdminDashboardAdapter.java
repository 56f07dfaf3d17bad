/*
 * Binds a list of RouteDetails to cards from the dashboard_item layout, one card per list entry.
 * The route ID is also treated as a timestamp: onBindViewHolder parses it as yyyyMMdd_HHmmss to
 * fill the date and time views. Tapping a card hands the whole RouteDetails to AdminPointDetails
 * and closes the current screen. The view holder hides the approve/reject row when it is created,
 * so each card shows only the route label, date and time.
 */
package in.nic.rsgis.fairprice.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.nic.rsgis.fairprice.AdminPointDetails;
import in.nic.rsgis.fairprice.R;
import in.nic.rsgis.fairprice.model.RouteDetails;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AdminDashboardAdapter extends RecyclerView.Adapter<AdminDashboardAdapter.MyViewHolder> {
    Typeface face = null;
    private Context context;
    /**
     * getItemCount and onBindViewHolder both read this list directly, so each adapter position is
     * an index into it.
     */
    private List<RouteDetails> routeDetailsList;
    private SharedPreferences userPrefs, detailsPrefs;

    public AdminDashboardAdapter(Context context, List<RouteDetails> routeDetailsList) {
        this.context = context;
        this.routeDetailsList = routeDetailsList;

        userPrefs = context.getSharedPreferences("USER_CREDENTIALS", Context.MODE_PRIVATE);
        detailsPrefs = context.getSharedPreferences("MY_DETAILS", Context.MODE_PRIVATE);

        face = Typeface.createFromAsset(context.getAssets(), "c.ttf");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final RouteDetails details = routeDetailsList.get(position);

        // Labels are 1-based: position 0 shows "Route 1 : (" followed by the route ID and ")".
        holder.routeNoTxt.setText("Route " + (position + 1) + " : (" + details.getRouteID() + ")");

        // If parsing fails, the exception is only printed, and the date and time views keep
        // whatever text they last held.
        try {
            // parse(String) stops once the pattern is matched, so extra characters after the
            // seconds are ignored, while a shorter ID throws. The time is read in the device's
            // default time zone.
            Date date = new SimpleDateFormat("yyyyMMdd_HHmmss").parse(details.getRouteID());
            holder.dateTxt.setText(new SimpleDateFormat("MMM dd, yyyy").format(date));
            // hh is the 12-hour clock with a leading zero and a is the AM/PM marker, so 14:05:09
            // shows as 02:05:09 PM.
            holder.timeTxt.setText(new SimpleDateFormat("hh:mm:ss a").format(date));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is replaced on every bind and captures this row's final details, so a
        // recycled card opens its current route.
        holder.containerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AdminPointDetails.class);
                // The whole RouteDetails object travels as an extra, so putExtra only accepts it
                // because it is Serializable or Parcelable.
                intent.putExtra("ROUTE_DETAILS", details);
                // The constructor's context must be an Activity, because after the details screen
                // starts it is cast and finished, which removes this list from the back stack.
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return routeDetailsList.size();
    }

    /**
     * This holder is an inner (non-static) class so its constructor can read the adapter's context
     * for the button labels.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView containerCard;
        public TextView routeNoTxt, dateTxt, timeTxt;
        public LinearLayout approveRejectLayout;
        public Button approveBtn, rejectBtn;

        public MyViewHolder(View itemView) {
            super(itemView);
            containerCard = (CardView) itemView.findViewById(R.id.container_card);
            routeNoTxt = (TextView) itemView.findViewById(R.id.route_no_txt);
            dateTxt = (TextView) itemView.findViewById(R.id.date_txt);
            timeTxt = (TextView) itemView.findViewById(R.id.time_txt);

            // The approve/reject row is hidden at creation and never made visible by this adapter,
            // so its relabelled buttons stay hidden on every card.
            approveRejectLayout = (LinearLayout) itemView.findViewById(R.id.delete_upload_layout);
            approveRejectLayout.setVisibility(View.GONE);

            approveBtn = (Button) itemView.findViewById(R.id.upload_btn);
            approveBtn.setText(context.getString(R.string.approve));
            rejectBtn = (Button) itemView.findViewById(R.id.delete_btn);
            rejectBtn.setText(context.getString(R.string.reject));
        }
    }
}
