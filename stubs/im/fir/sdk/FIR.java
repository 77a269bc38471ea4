// Plain stand-in for the fir.im crash-reporting SDK: the service is not rebuilt, so both calls
// this app makes only write to the log.
package im.fir.sdk;

import android.content.Context;
import android.util.Log;

public class FIR {

    private static final String TAG = "FIR";

    private FIR() {
    }

    /** Crash reporting is not rebuilt; only notes that the app asked for it. */
    public static void init(Context context) {
        Log.d(TAG, "crash reporting stand-in initialised (nothing is sent)");
    }

    /** Logs the throwable instead of uploading it. */
    public static void sendCrashManually(Throwable throwable) {
        Log.e(TAG, "crash reported manually (not sent)", throwable);
    }
}
