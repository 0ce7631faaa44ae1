/*
 * Starts BeViewSincService whenever a broadcast reaches this receiver; the intent's action and
 * extras are never read.
 */
package dorvelio.ind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BeViewBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, BeViewSincService.class);
        context.startService(serviceIntent);
    }
}
