/*
 * Reads photo records from the external MediaStore through the application context, querying
 * afresh on every call and keeping no state. The flat queries fetch only the DATA column of jpg,
 * jpeg and png rows sorted by DATE_MODIFIED ascending. They then walk the cursor from last to
 * first, so lists come back newest first. getImagesWithBucket instead reads all image rows newest
 * first, groups them by album bucket and also collects every kept image in an extra history
 * bucket.
 */
package mtx.andorid.mtxschool.photomanager.datasource;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import mtx.andorid.MtxSchool;
import mtx.andorid.mtxschool.photomanager.entity.Image;
import mtx.andorid.mtxschool.photomanager.entity.PhotoUpImageBucket;

/**
 * 从本地相册获取不同的目录相册
 */
public class LocalAlbumProvider implements IPhotosProvider {


    /**
     * Identity of the extra bucket that getImagesWithBucket fills with every image it keeps,
     * alongside the real albums.
     */
    public static final String HISTORY_BUCKET_NAME = "最近使用";
    public static final String HISTORY_BUCKET_ID = "-100";

    @Override
    public ArrayList<Image> getLatestImagePaths(int maxCount) {
        Uri mImageUri = Media.EXTERNAL_CONTENT_URI;
        String key_MIME_TYPE = Media.MIME_TYPE;
        String key_DATA = Media.DATA;
        ArrayList<Image> imageList = new ArrayList<Image>();
        ContentResolver mContentResolver = MtxSchool.getContext().getContentResolver();
        Cursor cursor = mContentResolver.query(mImageUri, new String[]{
                        key_DATA},
                key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=? or "
                        + key_MIME_TYPE + "=?",
                new String[]{"image/jpg", "image/jpeg", "image/png"},
                Media.DATE_MODIFIED);
        // Walks backward from the newest row and stops once maxCount images are collected or the
        // cursor runs out; for example, maxCount 3 with ten matching rows returns the three most
        // recently modified.
        if (cursor != null) {
            if (cursor.moveToLast()) {
                do {
                    // 获取图片的路径
                    String path = cursor.getString(0);
                    Image image = new Image(path);
                    imageList.add(image);
                } while (imageList.size() < maxCount && cursor.moveToPrevious());
            }
            cursor.close();
        }
        return imageList;
    }

    @Override
    public HashMap<PhotoUpImageBucket, ArrayList<Image>> getImagesWithBucket() {

        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.PICASA_ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.SIZE, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};

        ContentResolver cr = MtxSchool.getContext().getContentResolver();
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc");

        // The history bucket is added first, so the map holds it even when the query returns
        // nothing or a null cursor.
        HashMap<PhotoUpImageBucket, ArrayList<Image>> map = new HashMap<PhotoUpImageBucket, ArrayList<Image>>();

        PhotoUpImageBucket historyBucket = new PhotoUpImageBucket();
        historyBucket.setBucketId(HISTORY_BUCKET_ID);
        historyBucket.setBucketName(HISTORY_BUCKET_NAME);
        ArrayList<Image> historyImageList = new ArrayList<Image>();
        map.put(historyBucket, historyImageList);

        // Column indexes are resolved once before the loop; getColumnIndexOrThrow throws if a
        // column is absent from the projection.
        if (cur != null && cur.moveToFirst()) {
            int photoIDIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int photoPathIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int bucketDisplayNameIndex = cur.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int bucketIdIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            do {
                // 跳过文件名为空的异常图片
                String nameString = cur.getString(photoPathIndex).substring(cur.getString(photoPathIndex).lastIndexOf("/") + 1);
                // The name is the text after the last '/', minus everything from the last '.',
                // with spaces removed. For example, '/DCIM/ .jpg' becomes empty and is logged and
                // skipped.
                nameString = nameString.lastIndexOf(".") < 0 ? nameString : nameString.substring(0, nameString.lastIndexOf("."));
                nameString = nameString.replaceAll(" ", "");
                if (nameString.length() <= 0) {
                    Log.d("网络", "出现了异常图片的地址：cur.getString(photoPathIndex)=" + cur.getString(photoPathIndex));
                } else {
                    cur.getString(photoIDIndex);
                    String path = cur.getString(photoPathIndex);
                    String bucketName = cur.getString(bucketDisplayNameIndex);
                    String bucketId = cur.getString(bucketIdIndex);

                    // A new key object is built for each row, so rows share one list only as far
                    // as PhotoUpImageBucket's equals and hashCode treat keys with the same id and
                    // name as equal.
                    PhotoUpImageBucket photoUpImageBucket = new PhotoUpImageBucket();
                    photoUpImageBucket.setBucketId(bucketId);
                    photoUpImageBucket.setBucketName(bucketName);
                    ArrayList<Image> imageArrayList = map.get(photoUpImageBucket);
                    if (imageArrayList == null) {
                        imageArrayList = new ArrayList<Image>();
                        map.put(photoUpImageBucket, imageArrayList);
                    }
                    // The same Image goes into its album list and into the history list, so both
                    // follow the descending DATE_MODIFIED order.
                    Image image = new Image(path);
                    imageArrayList.add(image);
                    historyImageList.add(image);
                }
            }
            while (cur.moveToNext());
        }
        // Closes the cursor even when it held no rows.
        if (cur != null) {
            cur.close();
        }
        return map;
    }

    @Override
    public ArrayList<Image> getAllImagePaths() {
        Uri mImageUri = Media.EXTERNAL_CONTENT_URI;
        String key_MIME_TYPE = Media.MIME_TYPE;
        String key_DATA = Media.DATA;
        ArrayList<Image> imageList = new ArrayList<Image>();
        ContentResolver mContentResolver = MtxSchool.getContext().getContentResolver();
        Cursor cursor = mContentResolver.query(mImageUri, new String[]{
                        key_DATA},
                key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=? or "
                        + key_MIME_TYPE + "=?",
                new String[]{"image/jpg", "image/jpeg", "image/png"},
                Media.DATE_MODIFIED);
        // Uses the same query and newest-first walk as getLatestImagePaths, but without a cap.
        if (cursor != null) {
            if (cursor.moveToLast()) {
                do {
                    // 获取图片的路径
                    String path = cursor.getString(0);
                    Image image = new Image(path);
                    imageList.add(image);
                } while (cursor.moveToPrevious());
            }
            cursor.close();
        }
        return imageList;
    }

    @Override
    public int getImagePathsCount() {
        ArrayList<Image> imageList = new ArrayList<Image>();
        Uri mImageUri = Media.EXTERNAL_CONTENT_URI;
        String key_MIME_TYPE = Media.MIME_TYPE;
        String key_DATA = Media.DATA;
        ContentResolver mContentResolver = MtxSchool.getContext().getContentResolver();
        Cursor cursor = mContentResolver.query(mImageUri, new String[]{
                        key_DATA},
                key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=? or "
                        + key_MIME_TYPE + "=?",
                new String[]{"image/jpg", "image/jpeg", "image/png"},
                Media.DATE_MODIFIED);
        // A null cursor is reported as zero images.
        if (cursor == null) {
            return 0;
        }
        // Counts the matching jpg, jpeg and png rows without reading them; getImagesWithBucket
        // applies no MIME filter, so its totals can differ.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

}
