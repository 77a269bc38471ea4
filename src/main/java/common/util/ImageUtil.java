package common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayOutputStream;

/**
 * Prepares local pictures for upload.
 */
public class ImageUtil {

    /** Longest edge of an uploaded picture, in pixels. */
    private static final int MAX_EDGE = 1280;
    private static final int JPEG_QUALITY = 80;

    private ImageUtil() {
    }

    /**
     * Decodes the image file, scales it down so its longest edge is at most 1280 px and encodes it
     * as JPEG. Null when the file cannot be read or decoded.
     */
    public static ByteArrayOutputStream getImage(String filePath) {
        if (filePath == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                LogUtils.e("not a readable image: " + filePath);
                return null;
            }

            int sampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_EDGE) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeFile(filePath, options);
            if (bitmap == null) {
                LogUtils.e("image decode failed: " + filePath);
                return null;
            }

            int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longest > MAX_EDGE) {
                float scale = (float) MAX_EDGE / longest;
                int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
                int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                    bitmap = scaled;
                }
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                LogUtils.e("image encode failed: " + filePath);
                return null;
            }
            return out;
        } catch (RuntimeException e) {
            LogUtils.e("image read failed: " + filePath, e);
            return null;
        } catch (OutOfMemoryError e) {
            LogUtils.e("image too large: " + filePath, e);
            return null;
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
