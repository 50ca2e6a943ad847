/*
 * Relays connectivity changes as a ConnectivityCast broadcast whose boolean message is true only
 * when a CONNECTIVITY_CHANGE intent reports no connectivity; any other action sends false.
 */
package systems.dradera.bspassword;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean networkDown = false;
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            networkDown = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        }
        Intent i = new Intent("ConnectivityCast");
        i.putExtra("message", networkDown);
        context.sendBroadcast(i);
    }
}
