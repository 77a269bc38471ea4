/*
 * Shows a message's thumbnails in a grid and opens a full preview when one is tapped. Cells are
 * drawn from smallImage. The click handler wraps each largeImage path in an Image and passes that
 * list, the tapped position and the thumbnail array to PhotoPreviewActivity in "preview" mode, so
 * both lists must line up index by index. A message with a single photo gets a height-capped cell
 * that is not square, and larger sets get square cells. isLocal decides whether paths become file
 * URIs before loading.
 */
package mtx.andorid.mtxschool.homemanager.adapater;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import common.util.XUtilImageLoader;

import java.util.ArrayList;
import java.util.List;

import mtx.andorid.R;
import mtx.andorid.mtxschool.photomanager.activity.PhotoPreviewActivity;
import mtx.andorid.mtxschool.photomanager.entity.Image;
import mtx.andorid.mtxschool.weight.SquareRelativeLayout;

/**
 * 照片墙播放Adapter
 *
 */
public class MessagePhotoAdapter extends BaseAdapter {

	private Context mContext;
	private boolean isLocal;

	private static final String PHOTO_CLICK_SAVE = "save";

	private List<String> smallImage;
	private List<String> largeImage;
	private XUtilImageLoader loader;

	public MessagePhotoAdapter(Context context, @NonNull List<String> smallImage, @NonNull List<String> largeImage, boolean isLocal) {
		this.smallImage = smallImage;
		this.largeImage = largeImage;
		mContext = context;
		this.isLocal = isLocal;
		loader = new XUtilImageLoader(context);
	}

	@Override
	public int getCount() {
		return smallImage.size();
	}

	@Override
	public Object getItem(int position) {
		return smallImage.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		final String filePath = (String) getItem(position);
		ViewHolder viewHolder;
		if(view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.photo_item,null);
			viewHolder = new ViewHolder();
			viewHolder.squareRelativeLayout = (SquareRelativeLayout) view.findViewById(R.id.phto_wall_item_relative);
			viewHolder.imageView = (ImageView) view.findViewById(R.id.photo_wall_item_photo);
			viewHolder.checkBox = (CheckBox) view.findViewById(R.id.photo_wall_item_cb);
			// The layout's checkbox stays hidden because this adapter offers no selection.
			viewHolder.checkBox.setVisibility(View.INVISIBLE);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// The listener is set on every call, not only when inflating, so a recycled view opens the
		// preview at its current position.
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
				ArrayList<Image> largeImageList = new ArrayList<Image>();
				// The Image list is built when the tap happens, so it reflects largeImage as it is
				// then.
				for (String path : largeImage) {
					Image picture = new Image(path);
					largeImageList.add(picture);
				}

				intent.putExtra("model", "preview");
				intent.putExtra("imagePaths", largeImageList);
				intent.putExtra("position", position);
				intent.putExtra("smallImagePaths", smallImage.toArray(new String[0]));
				mContext.startActivity(intent);
			}
		});

		Uri uri = Uri.parse(filePath);
		if (isLocal) {
			uri = Uri.parse("file://" + filePath);
		}

		// Both branches set the square flag explicitly, so a recycled cell never keeps the other
		// mode.
		if (smallImage.size() == 1) {
			int maxHeight = mContext.getResources().getDimensionPixelSize(R.dimen.message_list_one_photo_height);
            viewHolder.imageView.setMaxHeight(maxHeight);
            viewHolder.squareRelativeLayout.setSquareOnMeasure(false);
        }
        else {
            viewHolder.squareRelativeLayout.setSquareOnMeasure(true);
        }

		loader.display(viewHolder.imageView, uri.toString());

		return view;
	}


	private class ViewHolder {
		CheckBox checkBox;
		ImageView imageView;
		SquareRelativeLayout squareRelativeLayout;
	}


}
