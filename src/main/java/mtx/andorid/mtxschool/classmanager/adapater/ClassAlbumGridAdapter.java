/*
 * Backs a grid of class albums, each showing a cover loaded from its UUID and the album name. The
 * editAble flag chooses the tap behaviour. In edit mode a delete button reports the position to
 * the ClassAlbumItemListener. In normal mode the whole cell opens AlbumDetailActivity with the
 * album's id and name. The album list is shared by reference and changed by the remove and add
 * methods, each of which refreshes the grid.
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.util.XUtilImageLoader;

import java.util.List;

import mtx.andorid.R;
import mtx.andorid.mtxschool.classmanager.activity.AlbumDetailActivity;
import mtx.andorid.mtxschool.classmanager.entity.ClassAlbum;
import mtx.andorid.mtxschool.util.ResourceUtil;
import mtx.andorid.mtxschool.weight.RoundImageView;

public class ClassAlbumGridAdapter extends BaseAdapter {

    private Context context;
    private XUtilImageLoader imageLoader;
    private boolean editAble;
    /**
     * Optional: while it is null, delete taps are dropped.
     */
    private ClassAlbumItemListener listener;

    public void setClassAlbumItemListener(ClassAlbumItemListener listener) {
        this.listener = listener;
    }

    /**
     * Held by reference, so the caller's list and this adapter see the same changes.
     */
    private List<ClassAlbum> classAlbums;

    public boolean isEditAble() {
        return editAble;
    }

    public void setEditAble(boolean editAble) {
        // Does not refresh the grid; visible cells change mode only after notifyDataSetChanged.
        this.editAble = editAble;
    }

    private Animation animation;

    public ClassAlbumGridAdapter(Context context, List<ClassAlbum> classAlbums) {
        this.context = context;
        this.classAlbums = classAlbums;
        imageLoader = new XUtilImageLoader(context);
        animation = new RotateAnimation(-1, 1, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(Integer.MAX_VALUE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(200);
    }

    @Override
    public int getCount() {
        return classAlbums.size();
    }

    @Override
    public ClassAlbum getItem(int position) {
        return classAlbums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * There is no bounds check here, so an out-of-range position throws IndexOutOfBoundsException
     * from List.remove.
     */
    public void removeAlbumAtPosition(int position) {
        classAlbums.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_class_album_grid_item, parent, false);
            holder.root = (RelativeLayout) convertView.findViewById(R.id.root);
            holder.coverImage = (RoundImageView) convertView.findViewById(R.id.class_album_cover);
            holder.className = (TextView) convertView.findViewById(R.id.class_name);
            holder.deleteBtn = (ImageButton) convertView.findViewById(R.id.delete_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both listeners and the button's visibility are set on every bind, because a recycled
        // cell may still carry the other mode's state.
        if (editAble) {
            holder.deleteBtn.setVisibility(View.VISIBLE);
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.clickDeleteBtn(v, position);
                    }
                }
            });
            // Removes the open-album action, so in edit mode only the delete button responds.
            holder.root.setOnClickListener(null);
        } else {
            holder.deleteBtn.setVisibility(View.GONE);
            holder.deleteBtn.setOnClickListener(null);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), AlbumDetailActivity.class);
                    // Uses the position captured at bind time and looks up the album when the tap
                    // happens.
                    intent.putExtra("album_id", getItem(position).getAlbumId());
                    intent.putExtra("album_name", getItem(position).getAlbumName());
                    v.getContext().startActivity(intent);
                }
            });
        }
        imageLoader.display(holder.coverImage, ResourceUtil.generate(getItem(position).getCoverPicUuid()));
        holder.className.setText(getItem(position).getAlbumName());
        return convertView;
    }

    /**
     * A null list is ignored, and the grid is not refreshed.
     */
    public void addAll(List<ClassAlbum> classAlbums) {
        if (classAlbums != null) {
            this.classAlbums.addAll(classAlbums);
            notifyDataSetChanged();
        }
    }

    public void add(ClassAlbum classAlbum) {
        if (classAlbum != null) {
            classAlbums.add(classAlbum);
            notifyDataSetChanged();
        }
    }

    /**
     * i must be from 0 to the current size inclusive, or List.add throws. For example, add(0,
     * album) puts the album first.
     */
    public void add(int i, ClassAlbum classAlbum) {
        if (classAlbum != null) {
            classAlbums.add(i ,classAlbum);
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        public RelativeLayout root;
        public ImageButton deleteBtn;
        public RoundImageView coverImage;
        public TextView className;
    }

    public interface ClassAlbumItemListener {
        void clickDeleteBtn(View v, int position);
    }
}
