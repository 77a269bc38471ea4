/*
 * Adapter that lists albums, each row showing a cover image and the album name with its image
 * count. The list is sorted once in the constructor by PhotoUpImageBucket's natural order, and
 * rows reuse their views through a ViewHolder stored as the view tag.
 */
package mtx.andorid.mtxschool.photomanager.adapater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import common.util.XUtilImageLoader;

import java.util.ArrayList;
import java.util.Collections;

import mtx.andorid.R;
import mtx.andorid.mtxschool.photomanager.entity.PhotoUpImageBucket;

/**
 * 文件描述：相册列表
 */
public class PhotoBucketAdapter extends BaseAdapter {
    private ArrayList<PhotoUpImageBucket> photoUpImageBuckets;
    private Context context;

    public PhotoBucketAdapter(ArrayList<PhotoUpImageBucket> photoUpImageBuckets, Context context) {
        this.photoUpImageBuckets = photoUpImageBuckets;
        // A null list gives an empty adapter instead of failing in getCount.
        if (this.photoUpImageBuckets == null) {
            this.photoUpImageBuckets = new ArrayList<PhotoUpImageBucket>();
        }
        // Collections.sort works in place, so the caller's list is reordered as well.
        Collections.sort(this.photoUpImageBuckets);
        this.context = context;
    }


    @Override
    public int getCount() {
        return photoUpImageBuckets.size();
    }

    @Override
    public PhotoUpImageBucket getItem(int position) {
        return photoUpImageBuckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; otherwise the holder in its tag
        // saves the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_photo_bucket, null);
            holder = new ViewHolder();
            holder.itemImageView = (ImageView) convertView.findViewById(R.id.item_imageView);
            holder.itemTextView = (TextView) convertView.findViewById(R.id.item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PhotoUpImageBucket photoUpImageBucket = getItem(position);
        XUtilImageLoader xUtilImageLoader = new XUtilImageLoader(context);
        xUtilImageLoader.display(holder.itemImageView, photoUpImageBucket.getLocalImagePath());
        // Example: an album named Camera with 12 images reads "Camera (12)".
        holder.itemTextView.setText(photoUpImageBucket.getBucketName() + " (" + photoUpImageBucket.getImageSize() + ")");
        return convertView;
    }

    final class ViewHolder {
        ImageView itemImageView;
        TextView itemTextView;
    }
}
