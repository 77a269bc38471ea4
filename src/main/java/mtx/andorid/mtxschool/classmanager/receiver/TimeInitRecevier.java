/*
 * Receiver that resets the reminder alarm: whatever action arrives, it logs the action, cancels
 * through AlarmUtil and then sets it up again with the fixed arguments 12 and 0.
 */
package mtx.andorid.mtxschool.classmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import mtx.andorid.mtxschool.classmanager.alarmutil.AlarmUtil;

public class TimeInitRecevier extends BroadcastReceiver {
    public static final String BROADCAST_ACTION = "mtx.andorid.mtxschool.classmanager.receiver.BROADCAST_ACTION";
    @Override
    public void onReceive(Context context, Intent intent) {
        String initAction=intent.getAction();
        Log.e("TimeInitRecevier", "initAction = "+initAction);

        // Cancelling before initManager means repeated broadcasts leave one fresh setup instead of
        // adding to the previous one.
        AlarmUtil.cancel(context);
        AlarmUtil.initManager(context, 12, 0);

    }
}
