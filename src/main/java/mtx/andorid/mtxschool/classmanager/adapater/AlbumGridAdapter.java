/*
 * Backs a grid of album photo thumbnails, each loaded from its thumbnail UUID through a recycled
 * ViewHolder. The editAble flag chooses what a cell does. In edit mode a delete button passes the
 * position to the registered ItemListener. Otherwise tapping the photo opens PhotoPreviewActivity
 * with the full-size paths of every photo and the tapped index. The photo list is held by
 * reference and changed through addAll, remove and clear.
 */
package mtx.andorid.mtxschool.classmanager.adapater;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import common.util.XUtilImageLoader;

import java.util.ArrayList;
import java.util.List;

import mtx.andorid.R;
import mtx.andorid.mtxschool.classmanager.entity.AlbumPhotos;
import mtx.andorid.mtxschool.photomanager.activity.PhotoPreviewActivity;
import mtx.andorid.mtxschool.photomanager.entity.Image;
import mtx.andorid.mtxschool.util.ResourceUtil;
import mtx.andorid.mtxschool.weight.SquareRelativeLayout;

public class AlbumGridAdapter extends BaseAdapter{

    private Context context;
    private XUtilImageLoader imageLoader;
    /**
     * Held by reference, so changes made through this adapter show up in the caller's list, and
     * the caller's changes show up here.
     */
    private List<AlbumPhotos> albumPhotos;
    /**
     * Full-size paths for the preview, refilled on each preview tap from the photos present then.
     */
    private ArrayList<Image> allPath = new ArrayList<>();
    /**
     * Read only when a cell is bound, and setEditAble does not refresh the grid, so visible cells
     * switch mode only after the caller calls notifyDataSetChanged.
     */
    private boolean editAble;
    private Animation animation;
    private ItemListener itemListener;

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public AlbumGridAdapter(Context context, List<AlbumPhotos> albumPhotos) {
        this.context = context;
        this.albumPhotos = albumPhotos;
        imageLoader = new XUtilImageLoader(context);
        // Rocks between -1 and +1 degrees about the view's centre, reversing every 200 ms and
        // repeating Integer.MAX_VALUE times.
        animation = new RotateAnimation(-1, 1, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(Integer.MAX_VALUE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(200);
    }

    public void setEditAble(boolean editAble) {
        this.editAble = editAble;
    }

    @Override
    public int getCount() {
        return albumPhotos.size();
    }

    @Override
    public AlbumPhotos getItem(int position) {
        return albumPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and looks up the child views only for a new cell; a recycled cell reuses the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_album_photos_item,parent, false);
            holder.button = (Button) convertView.findViewById(R.id.delete_pic_btn);
            holder.imageView = (ImageView) convertView.findViewById(R.id.album_photo);
            holder.squareRelativeLayout = (SquareRelativeLayout)convertView.findViewById(R.id.square_relative_layout);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        imageLoader.display(holder.imageView, ResourceUtil.generate(getItem(position).getThumbPictureUuid()));
        holder.squareRelativeLayout.setSquareOnMeasure(true);
        // Both listeners are reassigned on every bind, because a recycled cell may come from the
        // other mode or from another position.
        if (editAble) {
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Not null-checked, so setItemListener must be called before edit mode is
                    // turned on, or a delete tap throws NullPointerException.
                    itemListener.deleteBtnClick(v, position);
                }
            });
            holder.button.setVisibility(View.VISIBLE);
            // Clears any preview listener left from normal mode, so tapping a photo in edit mode
            // does nothing.
            holder.imageView.setOnClickListener(null);
        } else {
            holder.button.setVisibility(View.GONE);

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Paths are rebuilt from the whole list when the tap happens, so the index
                    // matches position. For example, tapping the third of five photos sends five
                    // paths and position 2.
                    if (albumPhotos.size() != 0) {
                        allPath.clear();
                        for (AlbumPhotos ap : albumPhotos) {
                            allPath.add(new Image(ResourceUtil.generate(ap.getPictureUuid())));
                        }
                    }
                    Intent intent = new Intent(v.getContext(), PhotoPreviewActivity.class);
                    intent.putExtra("model", "preview");
                    intent.putExtra("imagePaths", allPath);
                    intent.putExtra("position", position);
                    v.getContext().startActivity(intent);
                }
            });
        }

        return convertView;
    }

    public void addAll(List<AlbumPhotos> albumPhotos) {
        if (albumPhotos != null) {
            this.albumPhotos.addAll(albumPhotos);
            notifyDataSetChanged();
        }
    }

    /**
     * Out-of-range positions are ignored instead of throwing.
     */
    public void remove(int position) {
        if (position >= 0 && position < albumPhotos.size()) {
            albumPhotos.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike addAll and remove, this does not notify the grid, so the caller must call
     * notifyDataSetChanged for the cells to disappear.
     */
    public void clear() {
        if (albumPhotos != null) {
            albumPhotos.clear();
        }
    }



    public class ViewHolder {
        public Button button;
        public ImageView imageView;
        public SquareRelativeLayout squareRelativeLayout;
    }

    public interface ItemListener {
         void deleteBtnClick(View v, int position);
    }
}
