/*
 * Binds a list of AppMultimediaMessage objects to list rows, each showing the creator's head
 * image, a thumbnail of the first picture, the creator's name and a clipped message text. Rows are
 * reused through a ViewHolder kept in the view's tag, so every bind sets each field again. Tapping
 * a row opens MessageDetailActivity with the tapped message, an initStatus of 1 and MainActivity
 * as the back class.
 */
package mtx.andorid.mtxschool.usermanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.util.XUtilImageLoader;

import java.util.List;

import mtx.andorid.R;
import mtx.andorid.mtxschool.MainActivity;
import mtx.andorid.mtxschool.homemanager.activity.MessageDetailActivity;
import mtx.andorid.mtxschool.homemanager.entity.AppMultimediaMessage;
import mtx.andorid.mtxschool.util.ResourceUtil;

public class CollectionListAdapter extends BaseAdapter {

	private Context context;
	private List<AppMultimediaMessage> messages;
	
	private XUtilImageLoader imageLoader;
	
	private XUtilImageLoader headImageLoader;
	
	public CollectionListAdapter(Context context, List<AppMultimediaMessage> messages) {
		this.context = context;
		this.messages = messages;
		this.imageLoader = new XUtilImageLoader(context);
		// Head images use their own loader, built with a default user drawable, while thumbnails
		// use a plain loader.
		this.headImageLoader = new XUtilImageLoader(context, R.drawable.default_user_image_girl_2x);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public AppMultimediaMessage getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder item;
		if (convertView == null) {
			item = new ViewHolder();
			// attachToRoot is false because the list view adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_collection_list_item, parent, false);
			
			item.creatorHeadImage = (ImageView) convertView.findViewById(R.id.user_head_image);
			item.messageCreator = (TextView) convertView.findViewById(R.id.message_creator);
			item.messageThumbImage = (ImageView) convertView.findViewById(R.id.message_header_image);
			item.messageContent = (TextView) convertView.findViewById(R.id.message_content);
			item.collectionContainer = (RelativeLayout) convertView.findViewById(R.id.collection_container);
			
			convertView.setTag(item);
		} else {
			item = (ViewHolder) convertView.getTag();
		}
		/** 显示基本信息 */
		/* 显示发布者头像 */
		headImageLoader
			.display(
				item.creatorHeadImage,
				ResourceUtil.generate(
					getItem(position).getCreatedByResourceUuid()
				)
			);
		
		/* 显示缩略图 */
		if (getItem(position).getPictureList() != null && getItem(position).getPictureList().size() > 0) {
			item.messageThumbImage.setVisibility(View.VISIBLE);
			imageLoader
				.display(
					item.messageThumbImage,
					ResourceUtil.generate(
						getItem(position).getPictureList().get(0).getThumbPictureResourceUuid()
					)
				);
		} else {
			item.messageThumbImage.setVisibility(View.GONE);
		}
		
		/* 显示发布者姓名 */
		item.messageCreator.setText(getItem(position).getCreatedByName());
		
		/* 显示消息内容 */
		String content = getItem(position).getMessageContent();
		// Texts over 30 characters are cut: a 45-character text becomes its first 30 characters
		// plus "...", 33 in all, while one of exactly 30 is left whole.
		if (content.length() > 30) {
			content = content.substring(0, 30) + "...";
		}
		item.messageContent.setText(content);
		// The position goes in the tag so the click reads the row's current position, even after
		// the row has been reused.
		item.collectionContainer.setTag(position);
		item.collectionContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				// 转到消息详情界面
				Intent intent = new Intent(v.getContext(), MessageDetailActivity.class);
				Bundle bundle = new Bundle();
				// The message is looked up through the adapter's list at click time and sent as a
				// Serializable extra.
				bundle.putSerializable("currentMsg", getItem(position));
				bundle.putInt("initStatus", 1);
				bundle.putSerializable("backClass", MainActivity.class);
				intent.putExtras(bundle);
				v.getContext().startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder { 
		// 发布者头像
		public ImageView creatorHeadImage;
		// 消息创建者
		public TextView messageCreator;
		// 消息主内容
		public TextView messageContent;
		// 消息相关的图片
		public ImageView messageThumbImage;
		// 点击消息，转到详细界面
		public RelativeLayout collectionContainer;
	}
}
