/*
 * Binds like notifications into list rows, each showing the liker's avatar, name and relative
 * time, the like text, and a preview of the liked message. Tapping the preview marks the
 * notification read in the background, opens MessageDetailActivity with initStatus 1, and passes
 * the notification and its whole row view to the ClickListener. deleteCell shrinks a row to zero
 * height, then marks its holder with needInflate and removes the notification, so the next getView
 * inflates a new row instead of reusing the collapsed one. The list from the constructor is stored
 * without copying, so addAll, clearAndAddAll and remove change the caller's list.
 */
package mtx.andorid.mtxschool.notificationmanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.util.TimeUtil;
import common.util.XUtilImageLoader;

import java.util.List;

import mtx.andorid.R;
import mtx.andorid.mtxschool.homemanager.activity.MessageDetailActivity;
import mtx.andorid.mtxschool.homemanager.entity.AppMultimediaMessage;
import mtx.andorid.mtxschool.notificationmanager.entity.Notification;
import mtx.andorid.mtxschool.notificationmanager.request.AsyncNotificationReadTask;
import mtx.andorid.mtxschool.util.ResourceUtil;

/**
 * 点赞通知列表的适配器
 */
public class NotificationLikeAdapter extends BaseAdapter {

	/**
	 * Length in milliseconds of the collapse animation in deleteCell.
	 */
	private static final long ANIMATION_DURATION = 400; // 删除的动画时间
	private Context context;
	/**
	 * Shared with the caller; every change made here is visible to whoever passed it in.
	 */
	private List<Notification> likeList;

	private ClickListener listener;
	
	private XUtilImageLoader imageLoader;
	private XUtilImageLoader headImageLoader;
	
	public NotificationLikeAdapter(Context context,List<Notification> likeList,ClickListener listener) {
		this.context = context;
		this.likeList = likeList;
		this.listener = listener;
		this.imageLoader = new XUtilImageLoader(context);
		// Only the avatar loader is given a default user drawable.
		headImageLoader = new XUtilImageLoader(context,R.drawable.default_user_image_girl_2x);
	}

	@Override
	public int getCount() {
		return likeList.size();
	}

	@Override
	public Notification getItem(int position) {
		return likeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids move once an item is removed.
		return position;
	}

	/**
	 * 用于存储item的控件
	 */
	private class ViewHolder{
		public ImageView userHeaderImage; //用户的头像
		public TextView userName; //用户名
		public TextView createDate; //创建时间
		public TextView likeContent; //赞
		public RelativeLayout messageContainer;//评论的微博容器
		public ImageView messageHeaderImage; //评论的微博头像
		public TextView messageCreator; //评论的微博创建者
		public TextView messageContent; //评论的微博内容
		/**
		 * Set to true only when deleteCell's animation ends; holders from setViewHolder start as
		 * false.
		 */
		public boolean needInflate;//是否需要重新加载布局（删除时加了动画，dom里面是没有执行删除的，如果用convertView会导致加载错乱）
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		//如果convertView未初始化，则设置其控件；否则查看convertView是否需要加载布局；若不需要则直接加载数据
		if(convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_like_list_item, parent,false);
			setViewHolder(convertView);
		}else if(((ViewHolder)convertView.getTag()).needInflate) {
			// The recycled row was collapsed to zero height and set to GONE by deleteCell, so a
			// fresh layout is inflated instead.
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_like_list_item, parent,false);
			setViewHolder(convertView);
		}
			
		final ViewHolder item = (ViewHolder)convertView.getTag();

		final Notification currentLike = getItem(position);
		
		// Java string concatenation turns a null UUID into the text "null" here instead of
		// throwing.
		headImageLoader.display(item.userHeaderImage, ResourceUtil.generate(currentLike.getCreatorHeadImageUUID()+""));
		
		// Setting VISIBLE and GONE in both branches resets a recycled row whatever the previous
		// item showed.
		if(currentLike.getMessageSmallImageUUID()!=null) {
			item.messageHeaderImage.setVisibility(View.VISIBLE);
			imageLoader.display(item.messageHeaderImage, ResourceUtil.generate(currentLike.getMessageSmallImageUUID()+""));
		}else {
			item.messageHeaderImage.setVisibility(View.GONE);
		}
		
		item.userName.setText(currentLike.getCreatorName());
		item.createDate.setText(TimeUtil.convertTimestampToTimeBefore(currentLike.getCreationDate()));
		item.likeContent.setText(currentLike.getContent());
		item.messageContainer.setClickable(true);
		// The row itself is stored as the tag so the click handler can hand the whole row to the
		// listener.
		item.messageContainer.setTag(convertView);
		
		item.messageContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Runs on the shared thread pool so the read marker does not wait behind other
				// AsyncTasks.
				new AsyncNotificationReadTask(getItem(position)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				AppMultimediaMessage appMultimediaMessage = new AppMultimediaMessage();
				appMultimediaMessage.setMessageId(currentLike.getMessageId());
				appMultimediaMessage.setCreatedByResourceUuid(currentLike.getCreatorHeadImageUUID());
				appMultimediaMessage.setMessageContent(currentLike.getMessageSimpleContent());
				Intent intent = new Intent(v.getContext(), MessageDetailActivity.class);
				intent.putExtra("currentMsg", appMultimediaMessage);
				intent.putExtra("initStatus", 1);
				v.getContext().startActivity(intent);
				// Called after the activity has started, with the row view read back from the tag.
				listener.addDeletingNotification(getItem(position),(View)v.getTag());
			}
		});
		
		item.messageCreator.setText("@"+currentLike.getMessageSenderName());
		item.messageContent.setText(currentLike.getMessageSimpleContent());
		
		return convertView;
	}	
	
	/**
	 * 将View里面的控件存到tag中
	 * @param convertView
	 */
	private void setViewHolder(View convertView) {
		final ViewHolder item = new ViewHolder();
		
		item.userHeaderImage = (ImageView)convertView.findViewById(R.id.user_head_image);
		item.userName = (TextView)convertView.findViewById(R.id.creator_name);
		item.createDate = (TextView) convertView.findViewById(R.id.create_date);
		item.likeContent = (TextView)convertView.findViewById(R.id.like_content);
		item.messageContainer = (RelativeLayout) convertView.findViewById(R.id.message_container);
		item.messageHeaderImage = (ImageView) convertView.findViewById(R.id.message_header_image);
		item.messageCreator = (TextView) convertView.findViewById(R.id.message_creator);
		item.messageContent = (TextView) convertView.findViewById(R.id.message_content);
		
		convertView.setTag(item);
	}
	
	/**
	 * 将列表插入ListView
	 * @param list
	 */
	public void addAll(List<Notification> list) {
		// A null list changes nothing and requests no refresh.
		if(list!=null) {
			likeList.addAll(list);
			notifyDataSetChanged();			
		}
	}
	
	/**
	 * 清空并加入新的list
	 * @param list
	 */
	public void clearAndAddAll(List<Notification> list) {
		// A null argument leaves the list empty, and the refresh still clears the view.
		likeList.clear();
		if(list!=null) {
			likeList.addAll(list);
		}
		notifyDataSetChanged();	
	}
	
	/**
	 * 根据Notification删除相应的数据
	 * @param notification
	 */
	public void remove(Notification notification) {
		// Matching uses Notification equality, and only the first equal element is removed.
		if(notification!=null&&likeList.contains(notification)) {
			likeList.remove(notification);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 删除ListView的cell动画
	 */
	public void deleteCell(final View view,final Notification notification) {  
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {  
              
            @Override  
            public void onAnimationEnd(Animation animation) { 
            	ViewHolder vh = (ViewHolder) view.getTag();
            	// The flag is set before remove, so the refresh that remove triggers inflates a
            	// new row instead of reusing this collapsed view.
            	vh.needInflate = true;
                //这段代码很重要，因为我们并没有将item从ListView中移除，而是将item的高度设置为0，所以我们在动画执行完毕之后将item设置回来  
            	remove(notification);
            }  
            @Override  
            public void onAnimationRepeat(Animation animation) {  
            }  
              
            @Override  
            public void onAnimationStart(Animation animation) {  
            }  
        };  
        collapse(view, animationListener);  
    } 
	
	private void collapse(final View view,Animation.AnimationListener animationListener) {
        // The height from the last layout pass; each frame is computed from this fixed start.
        final int initialHeight = view.getMeasuredHeight();
  
        Animation anim = new Animation() {
				@Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                        if (interpolatedTime == 1) {
                                view.setVisibility(View.GONE);
                        } else {
                                // Example: with initialHeight 120 and interpolatedTime 0.5, the
                                // height becomes 120 - 60 = 60; the final frame hides the row
                                // instead.
                                view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                                view.requestLayout();
                        }
                }
                @Override
                public boolean willChangeBounds() {
                        // Tells the framework that the animation resizes the view, so layout
                        // follows each frame.
                        return true;
                }
        };
        
        if (animationListener != null) {  
            anim.setAnimationListener(animationListener);  
        }  
  
        anim.setDuration(ANIMATION_DURATION);  
        view.startAnimation(anim);
  
    }
	
	public interface ClickListener{
		public void addDeletingNotification(Notification notification,View view);
	}
}
