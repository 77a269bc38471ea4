/*
 * Binds comment notifications into list rows, each showing the commenter's avatar, name and
 * relative time, the comment text, and a preview of the commented message. Tapping the preview or
 * the reply area marks the notification read in the background, opens MessageDetailActivity with
 * initStatus 1 or 2, and passes the notification and its whole row view to the ClickListener.
 * deleteCell shrinks a row to zero height, marks its holder with needInflate and removes the
 * notification, so getView builds a fresh layout instead of reusing the collapsed one. The list
 * given to the constructor is kept as is, so addAll, clearAndAddAll and remove change the caller's
 * list too.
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
 * 评论通知列表的适配器
 */
public class NotificationCommentAdapter extends BaseAdapter {

	/**
	 * Length in milliseconds of the collapse animation started by deleteCell.
	 */
	private static final long ANIMATION_DURATION = 400; // 删除的动画时间
	private Context context;
	private List<Notification> commentList;

	/**
	 * Told of each clicked notification together with its row view, which is what deleteCell
	 * takes.
	 */
	private ClickListener listener;
	
	private XUtilImageLoader imageLoader;
	private XUtilImageLoader headImageLoader;
	
	public NotificationCommentAdapter(Context context,List<Notification> commentList,ClickListener listener) {
		this.context = context;
		this.commentList = commentList;
		this.listener = listener;
		this.imageLoader = new XUtilImageLoader(context);
		// The avatar loader is built with a default user drawable; the message image loader above
		// is built without one.
		headImageLoader = new XUtilImageLoader(context,R.drawable.default_user_image_girl_2x);
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Notification getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids move after a remove.
		return position;
	}

	/**
	 * 用于存储item的控件
	 */
	private class ViewHolder{
		public ImageView userHeaderImage; //用户的头像
		public TextView userName; //用户名
		public TextView createDate; //创建时间
		public RelativeLayout replyCommentButton; //回复评论
		public TextView commentContent; //评论内容
		public RelativeLayout messageContainer;//评论的微博容器
		public ImageView messageHeaderImage; //评论的微博头像
		public TextView messageCreator; //评论的微博创建者
		public TextView messageContent; //评论的微博内容
		/**
		 * Starts false for every holder made in setViewHolder and is set to true only at the end
		 * of deleteCell's animation.
		 */
		public boolean needInflate;//是否需要重新加载布局（删除时加了动画，dom里面是没有执行删除的，如果用convertView会导致加载错乱）
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_comment_list_item, parent,false);
			setViewHolder(convertView);
		}else if(((ViewHolder)convertView.getTag()).needInflate) {
			// Reached when a recycled row was collapsed by deleteCell, leaving its height shrunk
			// and its visibility GONE; reusing it would show an empty row, so a new layout is
			// inflated.
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_comment_list_item, parent,false);
			setViewHolder(convertView);
		}
			
		final ViewHolder item = (ViewHolder)convertView.getTag();

		final Notification currentComment = getItem(position);
		
		// Adding an empty string turns the UUID into text; by Java rules a null UUID becomes the
		// text "null" here rather than throwing.
		headImageLoader.display(item.userHeaderImage, ResourceUtil.generate(currentComment.getCreatorHeadImageUUID()+""));
		
		// Hiding the image with GONE when there is none also clears a recycled row that showed an
		// image for an earlier item.
		if(currentComment.getMessageSmallImageUUID()!=null) {
			item.messageHeaderImage.setVisibility(View.VISIBLE);
			imageLoader.display(item.messageHeaderImage, ResourceUtil.generate(currentComment.getMessageSmallImageUUID()+""));
		}else {
			item.messageHeaderImage.setVisibility(View.GONE);
		}

		
		item.commentContent.setText(currentComment.getContent());
		item.userName.setText(currentComment.getCreatorName());
		item.commentContent.setText(currentComment.getContent());
		item.createDate.setText(TimeUtil.convertTimestampToTimeBefore(getItem(position).getCreationDate()));
		item.messageCreator.setText("@"+currentComment.getMessageSenderName());
		item.messageContent.setText(currentComment.getMessageSimpleContent());
		// Both clickable areas carry the whole row as their tag, so the click handlers pass the
		// row view to the listener rather than only the tapped child.
		item.messageContainer.setTag(convertView);
		item.replyCommentButton.setTag(convertView);

		item.messageContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The shared thread pool executor lets this read marker run alongside other
				// AsyncTasks instead of waiting behind them in the serial queue.
				new AsyncNotificationReadTask(getItem(position)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				AppMultimediaMessage appMultimediaMessage = new AppMultimediaMessage();
				appMultimediaMessage.setMessageId(currentComment.getMessageId());
				appMultimediaMessage.setCreatedByResourceUuid(currentComment.getCreatorHeadImageUUID());
				appMultimediaMessage.setMessageContent(currentComment.getMessageSimpleContent());
				Intent intent = new Intent(v.getContext(), MessageDetailActivity.class);
				intent.putExtra("currentMsg", appMultimediaMessage);
				intent.putExtra("initStatus", 1);
				v.getContext().startActivity(intent);
				// Runs after the activity has been started, handing over the row taken from the
				// tag set at binding.
				listener.addDeletingNotification(getItem(position),(View)v.getTag());
			}
		});
		
		item.replyCommentButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AsyncNotificationReadTask(getItem(position)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				AppMultimediaMessage appMultimediaMessage = new AppMultimediaMessage();
				appMultimediaMessage.setMessageId(currentComment.getMessageId());
				appMultimediaMessage.setCreatedByResourceUuid(currentComment.getCreatorHeadImageUUID());
				appMultimediaMessage.setMessageContent(currentComment.getMessageSimpleContent());
				Intent intent = new Intent(v.getContext(), MessageDetailActivity.class);
				intent.putExtra("currentMsg", appMultimediaMessage);
				// The reply area opens the same screen and differs from the preview click only by
				// this value, 2 instead of 1.
				intent.putExtra("initStatus", 2);
				v.getContext().startActivity(intent);
				listener.addDeletingNotification(getItem(position),(View)v.getTag());
			}
		});
		return convertView;
	}
	
	/**
	 * Finds each child view once and stores the holder as the row's tag; getView then reads the
	 * tag instead of searching the layout again.
	 */
	private void setViewHolder(View convertView) {
		final ViewHolder item = new ViewHolder();
		
		item.userHeaderImage = (ImageView)convertView.findViewById(R.id.user_head_image);
		item.userName = (TextView)convertView.findViewById(R.id.creator_name);
		item.createDate = (TextView) convertView.findViewById(R.id.create_date);
		item.replyCommentButton = (RelativeLayout)convertView.findViewById(R.id.reply_comment_button);
		item.commentContent = (TextView) convertView.findViewById(R.id.comment_content);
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
		// A null list is ignored and no refresh is requested.
		if(list!=null) {
			commentList.addAll(list);
			notifyDataSetChanged();			
		}
	}
	
	/**
	 * 清空并加入新的list
	 * @param list
	 */
	public void clearAndAddAll(List<Notification> list) {
		// With a null argument the list is left empty, and the refresh still runs so the view
		// clears.
		commentList.clear();
		if(list!=null) {
			commentList.addAll(list);
		}
		notifyDataSetChanged();	
	}
	
	/**
	 * 删除
	 * @param notification
	 */
	public void remove(Notification notification) {
		// The contains check uses Notification equality; List.remove(Object) then drops only the
		// first matching element.
		if(notification!=null&&commentList.contains(notification)) {
			commentList.remove(notification);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 删除ListView的cell动画
	 */
	public void deleteCell(final View view,final Notification notification) {  
        // view must be a row returned by getView, because its tag is cast to ViewHolder when the
        // animation ends.
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {  
              
            @Override  
            public void onAnimationEnd(Animation animation) { 
            	ViewHolder vh = (ViewHolder) view.getTag();
            	// Set before remove, so when the refresh it triggers hands this collapsed view
            	// back to getView, it is inflated again instead of reused.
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
        // Taken from the last measure pass; each frame shrinks the row from this fixed value, not
        // from its current height.
        final int initialHeight = view.getMeasuredHeight();
  
        Animation anim = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // On the last frame the row is hidden with GONE instead of being set to
                        // height 0.
                        if (interpolatedTime == 1) {
                                view.setVisibility(View.GONE);
                        } else {
                                // Example: with initialHeight 200 and interpolatedTime 0.25, the
                                // height becomes 200 - 50 = 150; at 0.999 it becomes 200 - 199 =
                                // 1.
                                view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                                view.requestLayout();
                        }
                }
                @Override
                public boolean willChangeBounds() {
                        // Returning true tells the framework that this animation changes the
                        // view's size.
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
