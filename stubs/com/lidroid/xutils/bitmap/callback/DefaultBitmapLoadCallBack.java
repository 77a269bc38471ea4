// Replacement for xUtils 2's DefaultBitmapLoadCallBack (with its base BitmapLoadCallBack folded in):
// the callbacks BitmapUtils.display() delivers on the UI thread; the app's subclass overrides all three.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class DefaultBitmapLoadCallBack<T extends View> {

    /** Download progress of an http(s) load. */
    public abstract void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current);

    /** The bitmap for {@code uri} is ready to be shown in {@code container}. */
    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                         BitmapLoadFrom from);

    /** {@code uri} could not be loaded; {@code drawable} is the configured load-failed image. */
    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
