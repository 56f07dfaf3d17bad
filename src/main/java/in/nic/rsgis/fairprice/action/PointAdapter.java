/*
 * Shows a route's points as cards from the route_item layout. Each card has a 1-based point
 * number, the point's optional yyyyMMdd_HHmmss timestamp split into date and time, and its
 * URI-decoded remark. Each bind clears or sets the date, time and remark views, so a recycled card
 * never keeps an earlier point's values.
 */
package in.nic.rsgis.fairprice.action;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.nic.rsgis.fairprice.R;
import in.nic.rsgis.fairprice.model.PointDetails;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PointAdapter extends RecyclerView.Adapter<PointAdapter.MyViewHolder> {
    private Context context;
    private List<PointDetails> pointDetailsList;
    private String routeID;
    public PointAdapter(Context context, List<PointDetails> pointDetailsList, String routeID) {
        this.context = context;
        this.pointDetailsList = pointDetailsList;
        this.routeID = routeID;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.route_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The list must hold no null entries, since getTimestamp and getComment are called on
        // every item.
        PointDetails details = pointDetailsList.get(position);

        // Numbering follows list position, not any stored index: position 0 shows "Point 1".
        holder.pointNoTxt.setText("Point " + String.valueOf(position + 1));

        holder.dateTxt.setText("");
        holder.timeTxt.setText("");
        try {
            // The timestamp is optional. When it is null or empty, or does not match
            // yyyyMMdd_HHmmss, the date and time views stay empty.
            if (details.getTimestamp() != null && details.getTimestamp().length() > 0) {
                // Parsing uses the default time zone. Characters after the seconds are ignored,
                // while a shorter string throws ParseException, which is caught below and leaves
                // the cleared views empty.
                Date date = new SimpleDateFormat("yyyyMMdd_HHmmss").parse(details.getTimestamp());
                holder.dateTxt.setText(new SimpleDateFormat("MMM dd, yyyy").format(date));
                // hh with a gives the 12-hour clock, so 14:05:09 shows as 02:05:09 PM.
                holder.timeTxt.setText(new SimpleDateFormat("hh:mm:ss a").format(date));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Comments are stored URI-encoded, so they are decoded for display, turning %20 back into
        // a space. Empty comments leave the remark view empty.
        if (details.getComment() != null && details.getComment().length() > 0) {
            holder.remarkTxt.setText(Uri.decode(details.getComment()));
        } else {
            holder.remarkTxt.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return pointDetailsList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView pointNoTxt, dateTxt, timeTxt, networkElementTxt, meterVolumeTxt, remarkTxt;

        public MyViewHolder(View itemView) {
            super(itemView);
            // The view IDs must exist in route_item, since the bind code calls setText on all of
            // these views without null checks.
            pointNoTxt = (TextView) itemView.findViewById(R.id.point_no_txt);
            dateTxt = (TextView) itemView.findViewById(R.id.date_txt);
            timeTxt = (TextView) itemView.findViewById(R.id.time_txt);
            remarkTxt = (TextView) itemView.findViewById(R.id.remark_txt);
        }
    }
}
