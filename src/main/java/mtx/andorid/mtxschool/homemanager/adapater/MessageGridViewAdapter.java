/*
 * Feeds a photo grid with the chosen image paths plus one trailing add-button cell. getCount
 * reports one more cell than there are paths, and getView shows the add-button drawable at the
 * index equal to the path count and loads a path through XUtilImageLoader at every other index.
 * resolveNewPaths rebuilds the path list in place from an Image selection and refreshes the grid.
 * isEmpty looks only at the paths, so the grid counts as empty while it still shows the add cell.
 */
package mtx.andorid.mtxschool.homemanager.adapater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import common.util.SpUtil;
import common.util.XUtilImageLoader;

import java.util.ArrayList;

import mtx.andorid.R;
import mtx.andorid.mtxschool.photomanager.entity.Image;

public class MessageGridViewAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> imagePaths;
    private int itemWidth;
    private XUtilImageLoader imageLoader;

    public MessageGridViewAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        // The list is kept by reference, not copied, so resolveNewPaths clears and refills the
        // caller's own list.
        this.imagePaths = imagePaths;
        imageLoader = new XUtilImageLoader(context);
    }

    @Override
    public int getCount() {
        // The extra slot is the add button: with 2 paths, positions 0 and 1 are photos and
        // position 2 is the button.
        return imagePaths.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The add-button slot has no path behind it, so null is returned for it.
        if (position == imagePaths.size())
            return null;
        return imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_create_message_photo_list, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.create_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled cell may have held either kind before, so each branch sets the image on every
        // call.
        if (position == imagePaths.size()) {
            Picasso.with(context).load(R.drawable.create_message_add_button)
                    .resize(SpUtil.dip2px(context, 80), SpUtil.dip2px(context, 80)).centerCrop() // resize方法后，图片以中心裁剪
                    .into(holder.image);
        } else {
            imageLoader.display(holder.image, imagePaths.get(position));
        }


        return convertView;
    }

    public void resolveNewPaths(ArrayList<Image> images) {
        // Only images whose selected flag is set are kept, in the order they appear in images.
        imagePaths.clear();
        for (Image img : images) {
            if (img.getIsSelected())
                imagePaths.add(img.getPath());
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isEmpty() {
        // The add-button cell is ignored here, so an adapter whose getCount is 1 still reports
        // empty.
        if (imagePaths == null || imagePaths.size() == 0) return true;
        return false;
    }

    private class ViewHolder {
        public ImageView image;
    }
}
