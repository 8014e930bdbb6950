package utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Tells the user when the network connection is gone.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    private final Context context;

    public ConnectivityChangeReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context receivingContext, Intent intent) {
        if (!Util.isNetworkConnected(context)) {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();
        }
    }
}
