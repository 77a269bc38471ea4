// Replacement for xUtils' LogUtils: only the members this app calls.
package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Static logging helpers on top of android.util.Log. The tag is the simple name of the calling
 * class; a null message is logged as "null".
 */
public class LogUtils {

    private LogUtils() {
    }

    public static void d(String content) {
        Log.d(callerTag(), String.valueOf(content));
    }

    public static void e(String content) {
        Log.e(callerTag(), String.valueOf(content));
    }

    public static void e(String content, Throwable tr) {
        Log.e(callerTag(), String.valueOf(content), tr);
    }

    /**
     * Stack: [0] callerTag, [1] d/e, [2] the class that called LogUtils.
     */
    private static String callerTag() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length < 3) {
            return "LogUtils";
        }
        String className = stack[2].getClassName();
        int dot = className.lastIndexOf('.');
        String tag = dot >= 0 ? className.substring(dot + 1) : className;
        int dollar = tag.indexOf('$');
        if (dollar > 0) {
            tag = tag.substring(0, dollar);
        }
        return tag;
    }
}
