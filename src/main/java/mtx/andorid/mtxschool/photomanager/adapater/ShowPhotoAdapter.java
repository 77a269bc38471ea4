/*
 * Backs a photo-picker grid in which position 0 is a camera cell and each later position p shows
 * images.get(p - 1). In pick mode, each photo's checkbox adds or removes the photo's path in
 * selectedPath. The size of that set is the selected count, capped at maxCount, and every change
 * is reported through SelectedListener. In crop mode the checkbox is hidden and a tap starts the
 * system crop activity. Thumbnails load through Picasso on a cache miss and through UnImageLoader
 * otherwise, and getSelectImagePaths hands the final selection back to the caller.
 */
package mtx.andorid.mtxschool.photomanager.adapater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mtx.andorid.R;
import mtx.andorid.mtxschool.photomanager.activity.PhotoSelectActivity;
import mtx.andorid.mtxschool.photomanager.entity.Image;
import mtx.andorid.mtxschool.util.UnImageLoader;

public class ShowPhotoAdapter extends BaseAdapter {


    /**
     * Callbacks to the hosting screen: a camera-cell tap while under the limit, a photo tap with
     * its zero-based index into the image list, and the limit plus the new count after each
     * selection change.
     */
    public interface SelectedListener {
        void onClickCapture(View v);

        void onClickPreview(ArrayList<Image> allImagePaths, int position);

        void onSelectedChange(int maxCount, int choiceCount);
    }

    private ArrayList<Image> images = null;
    private Context context;
    private SelectedListener selectedChangeListener;
    /**
     * Keyed by file path and capped at 20 MiB, with any drawable that is not a BitmapDrawable
     * counting as one byte. An entry only steers getView away from Picasso; the cached drawable
     * itself is never put on screen from here.
     */
    private LruCache<String, Drawable> map = new LruCache<String, Drawable>(20 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Drawable value) {
            // The limit is in bytes of the cached bitmaps.
            return value instanceof BitmapDrawable ? ((BitmapDrawable) value).getBitmap().getByteCount() : 1;
        }
    };
    private int maxCount;
    /**
     * Paths of checked photos; because this is a set, a path passed twice to the constructor
     * counts once.
     */
    private Set<String> selectedPath = new HashSet<String>();
    /**
     * Adapter position (not list index) of the most recently checked photo; checkChoiceCount uses
     * it to uncheck that photo when the limit is exceeded.
     */
    private int lastCheckPosition = 0;
    private int itemSize;
    /**
     * When true, photos open the system crop screen instead of being selectable.
     */
    private boolean isCut;

    public ShowPhotoAdapter(Context context, ArrayList<Image> images,
                            List<String> selectedPath, SelectedListener selectedChangeListener, int maxCount, int itemSize, boolean isCut) {
        this.context = context;
        this.images = images;
        this.maxCount = maxCount;
        this.itemSize = itemSize;
        this.selectedChangeListener = selectedChangeListener;
        // Marks every image whose path is in the initial selection so its checkbox starts checked;
        // each image is compared with each given path.
        if (selectedPath != null) {
            this.selectedPath.addAll(selectedPath);
            for (Image image : images) {
                for (String path : selectedPath) {
                    if (image.getPath().equals(path)) {
                        image.setIsSelected(true);
                    }
                }
            }
        }
        this.isCut = isCut;
    }

    public void setMaxCount(int maxCount) {
        // Affects only later checks; photos already selected stay selected even if they now exceed
        // the new limit.
        this.maxCount = maxCount;
    }

    @Override
    public int getCount() {
        // One extra slot for the camera cell, so three images give four cells; a null list gives
        // an empty grid.
        return images == null ? 0 : images.size() + 1;
    }

    @Override
    public Image getItem(int position) {
        // Shifts past the camera cell, so position 1 maps to index 0.
        return images.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (0 == position) {
            // The camera cell is inflated fresh each time and its tag cleared. If the list later
            // offers this view for a photo row, the null tag makes the photo branch below inflate
            // its own layout.
            convertView = LayoutInflater.from(context).inflate(R.layout.photo_list_item_camera, null);
            convertView.setTag(null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.camera_image_view);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Capture is allowed only while fewer than maxCount paths are selected; at the
                    // limit a toast shows the limit instead.
                    if (getChoiceCount() < maxCount) {
                        selectedChangeListener.onClickCapture(v);
                    } else {
                        Toast.makeText(v.getContext(), "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Reuses only views that carry a photo ViewHolder tag; camera views have none.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.photo_item, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.photo_wall_item_photo);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.photo_wall_item_cb);
                convertView.setTag(holder);
            }
            // Crop mode hides the checkbox, and a tap sends the photo's file URI to the system
            // crop action with the cropped bitmap returned in the result under
            // REQUEST_CODE_CUT_PHOTO. The context must therefore be an Activity for the cast
            // below.
            if (isCut) {
                holder.checkBox.setVisibility(View.GONE);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.imageView.setTag(position);

                        Intent intent = new Intent();
                        Uri mUri = Uri.fromFile(new File(getItem(position).getPath()));
                        // 调用系统的裁剪功能
                        intent.setAction("com.android.camera.action.CROP");
                        intent.setDataAndType(mUri, "image/*");
                        intent.putExtra("crop", "true");
                        // aspectX aspectY 是宽高的比例
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        // outputX outputY 是裁剪图片宽高
                        intent.putExtra("outputX", 150);
                        intent.putExtra("outputY", 150);
                        intent.putExtra("return-data", true);
                        ((Activity) context).startActivityForResult(intent, PhotoSelectActivity.REQUEST_CODE_CUT_PHOTO);
                    }
                });
            } else {
                // Position and image view are stored on view tags because the holder is reused
                // across rows; the listeners read them back at event time rather than relying on
                // captured values.
                holder.checkBox.setTag(R.id.tag_first, position);
                holder.checkBox.setTag(R.id.tag_second, holder.imageView);
                holder.imageView.setTag(R.id.tag_third, position);
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        ImageView imageView = (ImageView) buttonView.getTag(R.id.tag_second);
                        int position = (Integer) buttonView.getTag(R.id.tag_first);
                        // Checking tints the thumbnail and lets checkChoiceCount decide whether
                        // the path fits under the limit. Unchecking clears the tint, drops the
                        // path and reports the new count at once.
                        if (isChecked) {
                            getItem(position).setIsSelected(isChecked);
                            lastCheckPosition = position;
                            imageView.setColorFilter(context.getResources().getColor(R.color.image_checked_bg));
                            checkChoiceCount(getItem(position));
                        } else {
                            getItem(position).setIsSelected(isChecked);
                            imageView.setColorFilter(null);
                            selectedPath.remove(getItem(position).getPath());
                            selectedChangeListener.onSelectedChange(maxCount, getChoiceCount());
                        }
                    }
                });

                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (Integer) view.getTag(R.id.tag_third);
                        // Converts the adapter position to an index into images; for example,
                        // position 5 opens the preview at index 4.
                        if (position > 0) {
                            position = position - 1;
                            selectedChangeListener.onClickPreview(images, position);
                        }
                    }
                });

                // The listener is already attached, so a state change made here runs the handler
                // for this position. An already selected path is ignored there, because
                // checkChoiceCount skips paths that are in the set.
                holder.checkBox.setChecked(getItem(position).getIsSelected());
            }
            final String filePath = getItem(position).getPath();
            // The first load of a path goes through Picasso, decoded as RGB_565 and center-cropped
            // to an itemSize square. Once the path is in the cache, or when itemSize is not
            // positive, UnImageLoader loads it instead.
            if (map.get(filePath) == null && itemSize > 0) {
                Picasso.with(context).load("file://" + filePath).config(Bitmap.Config.RGB_565).priority(Picasso.Priority.HIGH)
                        .placeholder(R.color.empty_photo_color).resize(itemSize, itemSize).centerCrop().into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Caches what Picasso put into the view, which marks the path as loaded.
                        map.put(filePath, holder.imageView.getDrawable());
                    }

                    @Override
                    public void onError() {
                        // On a Picasso failure the other loader retries, and a success there is
                        // cached as well.
                        UnImageLoader.display("file://" + filePath, holder.imageView, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                LogUtils.e("=========" + loadedImage.getWidth() + ":" + loadedImage.getHeight());
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                map.put(filePath, new BitmapDrawable(loadedImage));
                            }
                        });
                    }
                });
            } else {
                // A recycled cell may still wait for a Picasso load of its former photo.
                Picasso.with(context).cancelRequest(holder.imageView);
                UnImageLoader.display("file://" + filePath, holder.imageView, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        LogUtils.e("=========" + loadedImage.getWidth() + ":" + loadedImage.getHeight());
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        map.put(filePath, new BitmapDrawable(loadedImage));
                    }
                });
            }
        }
        return convertView;
    }

    public void checkChoiceCount(Image image) {
        // A path already in the set is left alone, so repeated check events for the same photo
        // never count twice.
        if (!selectedPath.contains(image.getPath())) {
            // At the limit, the just-checked photo is unmarked through lastCheckPosition and the
            // grid is rebound so its checkbox clears. For example, with maxCount 9 and nine paths
            // stored, a tenth check is reverted and the count stays 9.
            if (getChoiceCount() >= maxCount) {
                Toast.makeText(context, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
                images.get(lastCheckPosition - 1).setIsSelected(false);
                notifyDataSetChanged();
            } else {
                selectedPath.add(image.getPath());
                selectedChangeListener.onSelectedChange(maxCount, getChoiceCount());
            }
        }
    }

    private int getChoiceCount() {
        return selectedPath.size();
    }

    public void addNewImage(Image image) {
        // Inserts at index 0 so the new photo shows at position 1, right after the camera cell; it
        // is not selected.
        images.add(0, image);
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectImagePaths() {
        // Returns a new list, so callers cannot change the adapter's set; the order follows the
        // HashSet and is not defined.
        ArrayList<String> resultPath = new ArrayList<String>();
        if (selectedPath != null) {
            resultPath.addAll(selectedPath);
        }
        return resultPath;
    }

    public class ViewHolder {

        ImageView imageView;

        CheckBox checkBox;

    }

}
