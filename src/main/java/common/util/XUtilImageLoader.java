/*
 * Wraps one xUtils BitmapUtils that loads images into ImageViews, caching them in memory and on
 * disk under MtxSchool.PHOTO_CACHE_PATH. The constructors configure that instance once. display
 * passes a view and URL to it, either with the inner callback, which puts the loaded bitmap on the
 * view and ignores progress and failure, or with a caller-supplied callback. getBitmapUtils
 * exposes the instance for further setup.
 */
package common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.cache.MD5FileNameGenerator;

import mtx.andorid.MtxSchool;
import mtx.andorid.R;

public class XUtilImageLoader {




    public static String cachePath=null;

    private BitmapUtils bitmapUtils;
    private Context mContext;


    /**
     * Chains to the other constructor first, which sets empty_photo as the placeholders, then
     * replaces both the loading and failure images with mDrawable.
     */
    public XUtilImageLoader(Context mContext, int mDrawable) {
        this(mContext);
        bitmapUtils.configDefaultLoadingImage(mDrawable);
        bitmapUtils.configDefaultLoadFailedImage(mDrawable);
    }

    public XUtilImageLoader(Context mContext) {
        this.mContext=mContext;
        bitmapUtils = new BitmapUtils(mContext,MtxSchool.PHOTO_CACHE_PATH);
        bitmapUtils.configDefaultLoadingImage(R.drawable.empty_photo);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.empty_photo);
        // RGB_565 stores 2 bytes per pixel with no alpha, half of ARGB_8888, so transparent areas
        // are not kept.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configMemoryCacheEnabled(true);
        bitmapUtils.configDiskCacheEnabled(true);
        bitmapUtils.configDefaultShowOriginal(false);
        // Up to 10 images load at the same time.
        bitmapUtils.configThreadPoolSize(10);//线程池线程数
        // Cache files are named by an MD5 hash of the image URI, so any URL maps to a valid,
        // fixed-length file name.
        bitmapUtils.configDiskCacheFileNameGenerator(new MD5FileNameGenerator());

    }


    public void display(ImageView container, String url) {
        bitmapUtils.display(container, url, new XUtilImageLoader.CustomBitmapLoadCallBack());
    }

    public void display(ImageView container, String url, DefaultBitmapLoadCallBack<ImageView> callBack) {
        bitmapUtils.display(container, url, callBack);
    }

    public BitmapUtils getBitmapUtils() {
        return bitmapUtils;
    }

    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
            android.R.color.transparent);


    /**
     * An inner, non-static class, so each instance holds a reference to its enclosing loader.
     */
    public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

        @Override
        public void onLoading(ImageView container, String uri,
                              BitmapDisplayConfig config, long total, long current) {

        }

        @Override
        public void onLoadCompleted(ImageView container, String uri,
                                    Bitmap bitmap, BitmapDisplayConfig config,
                                    BitmapLoadFrom from) {

            displayImage(container, bitmap);

        }

        /**
         * Empty body: the failure drawable passed in is not put on the view by this callback.
         */
        @Override
        public void onLoadFailed(ImageView container, String uri,
                                 Drawable drawable) {

        }

        private void displayImage(ImageView imageView, Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);

        }
    }
}
