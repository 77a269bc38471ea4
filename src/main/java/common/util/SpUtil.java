package common.util;

import android.content.Context;
import android.content.SharedPreferences;

import mtx.andorid.MtxSchool;

/**
 * SharedPreferences and dimension helpers.
 */
public class SpUtil {

    private SpUtil() {
    }

    /**
     * The app's preferences file (MtxSchool.SP), which also holds the Authorization token.
     */
    public static SharedPreferences getSharePreference(Context ctx) {
        return ctx.getSharedPreferences(MtxSchool.SP, Context.MODE_PRIVATE);
    }

    public static int dip2px(Context ctx, float dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
