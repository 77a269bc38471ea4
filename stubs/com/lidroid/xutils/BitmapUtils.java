// Replacement for xUtils 2's BitmapUtils (image loading into views): only the members this app
// calls. Loads http(s) URLs (kept in a disk cache in the given directory), absolute file paths,
// file:// URIs and "drawable://<id>" resources; decodes on worker threads, keeps an LRU memory
// cache, and delivers on the UI thread, dropping results for views that were given a newer URI
// or whose loading image has since been replaced by another image.
package com.lidroid.xutils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.cache.FileNameGenerator;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BitmapUtils {

    private static final String DRAWABLE_SCHEME = "drawable://";
    private static final String FILE_SCHEME = "file://";
    private static final int CONNECT_TIMEOUT_MS = 15 * 1000;
    private static final int READ_TIMEOUT_MS = 30 * 1000;
    private static final long PROGRESS_INTERVAL_MS = 200;

    /** Decoded bitmaps of all loaders, keyed by URI and decode size (sizes in KB). */
    private static LruCache<String, Bitmap> memoryCache;

    /** The load each view currently waits for (UI thread only); older loads are dropped. */
    private static final Map<View, LoadTask<?>> PENDING = new WeakHashMap<View, LoadTask<?>>();

    private final Context context;
    private final String diskCachePath;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private int loadingImageRes;
    private Drawable loadingImage;
    private int loadFailedImageRes;
    private Drawable loadFailedImage;
    private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
    private boolean memoryCacheEnabled = true;
    private boolean diskCacheEnabled = true;
    private boolean showOriginal = false;
    private int threadPoolSize = 3;
    private FileNameGenerator fileNameGenerator = new MD5FileNameGenerator();

    private ThreadPoolExecutor executor;
    private File diskCacheDir;

    public BitmapUtils(Context context, String diskCachePath) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.diskCachePath = diskCachePath;
    }

    // ------------------------------------------------------------------ configuration

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImageRes = resId;
        loadingImage = null;
        return this;
    }

    public BitmapUtils configDefaultLoadingImage(Drawable drawable) {
        loadingImage = drawable;
        loadingImageRes = 0;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImageRes = resId;
        loadFailedImage = null;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(Drawable drawable) {
        loadFailedImage = drawable;
        loadFailedImageRes = 0;
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        if (config != null) {
            bitmapConfig = config;
        }
        return this;
    }

    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
        return this;
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
        return this;
    }

    /** false: decode downscaled to the view's (or else the screen's) size. */
    public BitmapUtils configDefaultShowOriginal(boolean original) {
        showOriginal = original;
        return this;
    }

    public synchronized BitmapUtils configThreadPoolSize(int size) {
        threadPoolSize = size;
        return this;
    }

    public BitmapUtils configDiskCacheFileNameGenerator(FileNameGenerator generator) {
        if (generator != null) {
            fileNameGenerator = generator;
        }
        return this;
    }

    // ------------------------------------------------------------------ display

    /**
     * Shows the loading image in {@code container} now, then loads {@code uri} off the UI thread
     * and reports to {@code callBack} on the UI thread. Must be called on the UI thread.
     */
    public <T extends View> void display(T container, String uri, DefaultBitmapLoadCallBack<T> callBack) {
        if (container == null) {
            return;
        }
        BitmapDisplayConfig config = newDisplayConfig(container);
        LoadTask<T> task = new LoadTask<T>(container, uri, callBack, config);
        LoadTask<?> previous = PENDING.put(container, task);
        if (previous != null) {
            previous.superseded = true;
        }

        if (uri != null && uri.length() > 0 && memoryCacheEnabled) {
            Bitmap cached = getMemoryCache().get(task.cacheKey);
            if (cached != null) {
                PENDING.remove(container);
                callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
                return;
            }
        }

        setDrawable(container, config.getLoadingDrawable());
        if (uri == null || uri.length() == 0) {
            PENDING.remove(container);
            callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
            return;
        }
        getExecutor().execute(task);
    }

    private static Drawable getDrawable(View container) {
        return container instanceof ImageView ? ((ImageView) container).getDrawable() : container.getBackground();
    }

    private static void setDrawable(View container, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackground(drawable);
        }
    }

    private BitmapDisplayConfig newDisplayConfig(View container) {
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setLoadingDrawable(newDrawable(loadingImageRes, loadingImage));
        config.setLoadFailedDrawable(newDrawable(loadFailedImageRes, loadFailedImage));
        config.setBitmapConfig(bitmapConfig);
        config.setShowOriginal(showOriginal);
        if (!showOriginal) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            int width = container.getWidth();
            if (width <= 0 && lp != null && lp.width > 0) {
                width = lp.width;
            }
            int height = container.getHeight();
            if (height <= 0 && lp != null && lp.height > 0) {
                height = lp.height;
            }
            config.setMaxSize(width > 0 ? width : metrics.widthPixels, height > 0 ? height : metrics.heightPixels);
        }
        return config;
    }

    /** A fresh drawable for each view, so views do not share one drawable's state. */
    private Drawable newDrawable(int resId, Drawable drawable) {
        if (drawable != null) {
            Drawable.ConstantState state = drawable.getConstantState();
            return state != null ? state.newDrawable(context.getResources()) : drawable;
        }
        if (resId != 0) {
            try {
                return context.getDrawable(resId);
            } catch (Resources.NotFoundException e) {
                LogUtils.e("BitmapUtils: no drawable 0x" + Integer.toHexString(resId));
            }
        }
        return null;
    }

    private synchronized ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 10, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new LoaderThreadFactory());
            executor.allowCoreThreadTimeOut(true);
        }
        return executor;
    }

    private static synchronized LruCache<String, Bitmap> getMemoryCache() {
        if (memoryCache == null) {
            int maxKb = (int) Math.max(1024, Runtime.getRuntime().maxMemory() / 1024 / 8);
            memoryCache = new LruCache<String, Bitmap>(maxKb) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return Math.max(1, value.getByteCount() / 1024);
                }
            };
        }
        return memoryCache;
    }

    private synchronized File getDiskCacheDir() {
        if (diskCacheDir == null) {
            File dir = diskCachePath == null ? null : new File(diskCachePath);
            if (dir == null || !(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite()) {
                dir = new File(context.getCacheDir(), "xBitmapCache");
                dir.mkdirs();
            }
            diskCacheDir = dir;
        }
        return diskCacheDir;
    }

    // ------------------------------------------------------------------ loading (worker threads)

    private Bitmap load(LoadTask<?> task) throws IOException {
        String uri = task.uri;
        BitmapDisplayConfig config = task.config;
        if (uri.startsWith(DRAWABLE_SCHEME)) {
            task.from = BitmapLoadFrom.URI;
            return decodeResource(Integer.parseInt(uri.substring(DRAWABLE_SCHEME.length()).trim()), config);
        }
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            return loadHttp(task);
        }
        String path = null;
        if (uri.startsWith(FILE_SCHEME)) {
            path = uri.substring(FILE_SCHEME.length());
            if (!new File(path).isFile()) {
                path = android.net.Uri.parse(uri).getPath();
            }
        } else if (uri.startsWith("/")) {
            path = uri;
        }
        // A relative "assets/..." URI gets no path in this stub, so it fails here with null,
        // whereas xUtils reads such URIs from the app's assets.
        if (path == null || !new File(path).isFile()) {
            LogUtils.e("BitmapUtils: cannot load " + uri);
            return null;
        }
        task.from = BitmapLoadFrom.URI;
        return decodeFile(path, config);
    }

    private Bitmap loadHttp(LoadTask<?> task) throws IOException {
        String uri = task.uri;
        File cacheFile = null;
        if (diskCacheEnabled) {
            // Downloaded files stay in this directory with no size limit or expiry, and nothing
            // here ever evicts them; xUtils' own disk cache is a size-bounded LRU cache that drops
            // the oldest files once it is full.
            cacheFile = new File(getDiskCacheDir(), fileNameGenerator.generate(uri));
            if (cacheFile.isFile() && cacheFile.length() > 0) {
                Bitmap bitmap = decodeFile(cacheFile.getPath(), task.config);
                if (bitmap != null) {
                    task.from = BitmapLoadFrom.DISK_CACHE;
                    return bitmap;
                }
                cacheFile.delete();
            }
        }

        HttpURLConnection conn = open(uri);
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                LogUtils.e("BitmapUtils: HTTP " + code + " for " + uri);
                return null;
            }
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            task.from = BitmapLoadFrom.URI;
            if (cacheFile != null) {
                File dir = cacheFile.getParentFile();
                File tmp = File.createTempFile(cacheFile.getName(), ".tmp", dir);
                OutputStream out = new FileOutputStream(tmp);
                try {
                    copy(in, out, total, task);
                } finally {
                    out.close();
                    in.close();
                }
                if (task.superseded) {
                    tmp.delete();
                    return null;
                }
                if (!tmp.renameTo(cacheFile)) {
                    Bitmap bitmap = decodeFile(tmp.getPath(), task.config);
                    tmp.delete();
                    return bitmap;
                }
                return decodeFile(cacheFile.getPath(), task.config);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                copy(in, out, total, task);
            } finally {
                in.close();
            }
            if (task.superseded) {
                return null;
            }
            return decodeBytes(out.toByteArray(), task.config);
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String uri) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        conn.setInstanceFollowRedirects(true);
        return conn;
    }

    private void copy(InputStream in, OutputStream out, long total, LoadTask<?> task) throws IOException {
        byte[] buffer = new byte[8192];
        long current = 0;
        long lastReport = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            if (task.superseded) {
                return;
            }
            out.write(buffer, 0, n);
            current += n;
            long now = System.currentTimeMillis();
            if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                lastReport = now;
                postProgress(task, total, current);
            }
        }
        postProgress(task, total < 0 ? current : total, current);
    }

    private <T extends View> void postProgress(final LoadTask<T> task, final long total, final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (PENDING.get(task.container) == task) {
                    task.callBack.onLoading(task.container, task.uri, task.config, total, current);
                }
            }
        });
    }

    private static Bitmap decodeFile(String path, BitmapDisplayConfig config) throws IOException {
        // Decoded from our own stream: BitmapFactory.decodeFile's own stream handling fails
        // under Robolectric on Java 17 unless java.io is opened to it.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        prepareDecode(options, config);
        return decodeStream(path, options);
    }

    private static Bitmap decodeStream(String path, BitmapFactory.Options options) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(path), 16 * 1024);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static Bitmap decodeBytes(byte[] data, BitmapDisplayConfig config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        prepareDecode(options, config);
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private Bitmap decodeResource(int resId, BitmapDisplayConfig config) {
        Resources res = context.getResources();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        prepareDecode(options, config);
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /** Turns a bounds-only options object into one that decodes at the configured size. */
    private static void prepareDecode(BitmapFactory.Options options, BitmapDisplayConfig config) {
        int sample = 1;
        int maxWidth = config.getMaxWidth();
        int maxHeight = config.getMaxHeight();
        if (!config.isShowOriginal() && maxWidth > 0 && maxHeight > 0) {
            while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = config.getBitmapConfig();
    }

    // ------------------------------------------------------------------ one load

    private class LoadTask<T extends View> implements Runnable {
        final T container;
        final String uri;
        final DefaultBitmapLoadCallBack<T> callBack;
        final BitmapDisplayConfig config;
        final String cacheKey;
        /** Set on the UI thread when the view was given another URI. */
        volatile boolean superseded;
        volatile BitmapLoadFrom from = BitmapLoadFrom.URI;

        LoadTask(T container, String uri, DefaultBitmapLoadCallBack<T> callBack, BitmapDisplayConfig config) {
            this.container = container;
            this.uri = uri;
            this.callBack = callBack;
            this.config = config;
            this.cacheKey = uri + "#" + config.getMaxWidth() + "x" + config.getMaxHeight() + "#" + config.getBitmapConfig();
        }

        @Override
        public void run() {
            if (superseded) {
                return;
            }
            Bitmap bitmap = null;
            try {
                bitmap = load(this);
            } catch (Throwable e) {
                LogUtils.e("BitmapUtils: failed to load " + uri, e);
            }
            if (bitmap != null && memoryCacheEnabled) {
                getMemoryCache().put(cacheKey, bitmap);
            }
            final Bitmap result = bitmap;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(result);
                }
            });
        }

        /**
         * UI thread: hands the result to the callback unless the view moved on to another URI or
         * was given another image than this load's loading image.
         */
        void deliver(Bitmap bitmap) {
            if (PENDING.get(container) != this) {
                return;
            }
            PENDING.remove(container);
            if (getDrawable(container) != config.getLoadingDrawable()) {
                return;
            }
            if (bitmap != null) {
                callBack.onLoadCompleted(container, uri, bitmap, config, from);
            } else {
                callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
            }
        }
    }

    private static class LoaderThreadFactory implements ThreadFactory {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BitmapUtils #" + count.getAndIncrement());
            thread.setDaemon(true);
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    }
}
