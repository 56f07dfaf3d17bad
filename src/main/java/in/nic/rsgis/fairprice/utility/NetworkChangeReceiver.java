/*
 * On each broadcast it asks NetworkUtils for the connection type and starts UploadOffline only for
 * mobile or Wi-Fi, so pending routes are sent once a network is available.
 */
package in.nic.rsgis.fairprice.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        int networkStatus = NetworkUtils.getConnectivityStatus(context);
        if (networkStatus == NetworkUtils.TYPE_MOBILE || networkStatus == NetworkUtils.TYPE_WIFI) {
            context.startService(new Intent(context, UploadOffline.class));
        }

    }

}
