/*
 * Supplies the rows of the navigation drawer list, each pairing an icon from prgmImages with the
 * label at the same index in data. getView reuses a passed-in row when there is one, otherwise
 * inflates the item layout, and fills both views for the position.
 */
package in.nic.rsgis.fairprice.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.nic.rsgis.fairprice.R;

public class NavigationDrawerAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    /**
     * This array must match data in length and order, because getView indexes both with the same
     * position while getCount follows data alone.
     */
    public static int prgmImages[] = {
            R.drawable.ic_house_outline,
            R.drawable.information,
            R.drawable.star};

    public static String[] data = {
            "Home",
            "About Us",
            "Dashboard"};
    private Context mContext;

    public NavigationDrawerAdapter(Context context) {

        mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return data.length;
    }

    @Override

    public Object getItem(int position) {
        // The position serves as both the item and its ID, so a click handler maps it to an entry
        // of data by index.
        return position;
    }

    @Override

    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder = new Holder();

        View rowView;

        if (convertView == null) {
            // The row is inflated without a parent, so layout_ attributes on the item layout's
            // root are not applied.
            rowView = inflater.inflate(R.layout.item, null);

        } else {

            rowView = convertView;
        }

        holder.textView = (TextView) rowView
                .findViewById(R.id.list_item_text);

        holder.img = (ImageView) rowView.findViewById(R.id.log);

        // These views are looked up again on every call, because the new Holder is never stored on
        // the row.
        holder.textView.setText(data[position]);

        holder.img.setImageResource(prgmImages[position]);

        return rowView;
    }

    private class Holder {

        TextView textView;
        ImageView img;

    }
}
