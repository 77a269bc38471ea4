// Plain stand-in for the JPush push-notification SDK: the push service is not rebuilt, so the
// two calls this app makes do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private JPushInterface() {
    }

    /** No-op: there is no push service to put in debug mode. */
    public static void setDebugMode(boolean debug) {
    }

    /** No-op: there is no push service to start. */
    public static void init(Context context) {
    }
}
