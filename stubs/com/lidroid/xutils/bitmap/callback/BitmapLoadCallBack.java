// Replacement for xUtils 2's BitmapLoadCallBack: the callbacks BitmapUtils.display() delivers on
// the UI thread (only the ones this app overrides).
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

    /** Download progress of an http(s) load; nothing by default. */
    public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
    }

    /** The bitmap for {@code uri} is ready to be shown in {@code container}. */
    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                         BitmapLoadFrom from);

    /** {@code uri} could not be loaded; {@code drawable} is the configured load-failed image. */
    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
