/*
 * Binds one notice or dynamic message to a list row and sends the row's taps to a
 * MessageDetailViewListener. The constructor looks up each child view of convertView once.
 * initCommonView then fills texts, icons and the picture grid from the message and sets click
 * handlers. Each handler calls the listener directly, so a listener must come through the
 * three-argument constructor or setMessageDetailViewListener before the user taps. showPop opens a
 * small popup beside the more icon whose only action is delete. The same listener type also
 * carries the questionnaire callback used by MessageQuestionViewHolder.
 */
package mtx.andorid.mtxschool.homemanager.view.viewholder;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import common.util.StringUtil;
import common.util.TimeUtil;
import common.util.XUtilImageLoader;

import java.util.ArrayList;
import java.util.List;

import mtx.andorid.R;
import mtx.andorid.mtxschool.homemanager.adapater.MessagePhotoAdapter;
import mtx.andorid.mtxschool.homemanager.entity.AppMultimediaMessage;
import mtx.andorid.mtxschool.usermanager.datasource.UserInfoSharePreference;
import mtx.andorid.mtxschool.usermanager.entity.AppUser;
import mtx.andorid.mtxschool.util.ResourceUtil;
import mtx.andorid.mtxschool.weight.GridViewForScrollView;

/**
 * 动态/通知 项 viewHolder
 */
public class MessageDetailViewHolder {

    /**
     * Set to this in the constructor; handlers pass it to the listener so the listener knows which
     * row was tapped.
     */
    private MessageDetailViewHolder holder;

    /**
     * Created once per holder in the constructor and reused on every bind.
     */
    private XUtilImageLoader headImageLoader;

    public static final String MESSAGE_TYPE_NOTICE = "NOTICE";
    public static final String MESSAGE_TYPE_DYNAMIC = "DYNAMIC";

    private Context mContext;

    private View convertView;

    public LinearLayout lookUpBtn;
    public TextView lookUpText;

    public ImageView userHeaderIcon;       //头像图标
    public TextView userNameText;           //用户名
    public TextView messageTimeText;        //更新时间

    public ImageView moreInfoIcon;          //更多信息图标,点击显示 删除消息

    public TextView messageContentText;     //消息内容(文字)
    public GridViewForScrollView gridView;       //图片

    public LinearLayout collectionLinear;
    public ImageView collectionIcon;
    public TextView collectionText;
    public LinearLayout commentLinear;
    public ImageView commentIcon;
    public TextView commentText;
    public LinearLayout somePraiseLinear;
    public ImageView somePraiseIcon;
    public TextView somePraiseText;

    private TextView userAddressText;
    private ImageView userAddressIcon;

    /**
     * Holds the row's root view itself, cast in the constructor, so the whole row is the item
     * click target.
     */
    public LinearLayout messageDetailItemLinear;

    /* 更多信息 */
    private PopupWindow moreInfoOptPopup;

    /**
     * Null after the two-argument constructor until it is set, and every click handler uses it
     * without a check.
     */
    private MessageDetailViewListener messageDetailViewListener;

    private int layoutResId;

    /**
     * The root view must be a LinearLayout for the final cast. A child id missing from the layout
     * leaves its field null, which fails the first time that field is used.
     */
    public MessageDetailViewHolder(Context context, View convertView) {
        mContext = context;
        this.convertView = convertView;
        headImageLoader = new XUtilImageLoader(context, R.drawable.default_user_image_girl_2x);
        holder = this;
        holder.lookUpBtn = (LinearLayout) convertView.findViewById(R.id.lookUpBtn);
        holder.lookUpText = (TextView) convertView.findViewById(R.id.lookUpCount);
        holder.userHeaderIcon = (ImageView) convertView.findViewById(R.id.user_header_icon);
        holder.userNameText = (TextView) convertView.findViewById(R.id.user_name);
        holder.messageTimeText = (TextView) convertView.findViewById(R.id.message_time);
        holder.moreInfoIcon = (ImageView) convertView.findViewById(R.id.more_info_icon);
        holder.messageContentText = (TextView) convertView.findViewById(R.id.info_content_text);
        holder.gridView = (GridViewForScrollView) convertView.findViewById(R.id.message_image_gridview);
        holder.collectionLinear = (LinearLayout) convertView.findViewById(R.id.collection_linear);
        holder.collectionIcon = (ImageView) convertView.findViewById(R.id.collection_image);
        holder.collectionText = (TextView) convertView.findViewById(R.id.collection_count);
        holder.commentLinear = (LinearLayout) convertView.findViewById(R.id.comment_linear);
        holder.commentIcon = (ImageView) convertView.findViewById(R.id.comment_image);
        holder.commentText = (TextView) convertView.findViewById(R.id.comment_count);
        holder.somePraiseLinear = (LinearLayout) convertView.findViewById(R.id.some_praise_linear);
        holder.somePraiseIcon = (ImageView) convertView.findViewById(R.id.some_praise_image);
        holder.somePraiseText = (TextView) convertView.findViewById(R.id.some_praise_count);
        holder.userAddressText = (TextView) convertView.findViewById(R.id.user_address_text);
        holder.userAddressIcon = (ImageView) convertView.findViewById(R.id.user_address_icon);
        holder.messageDetailItemLinear = (LinearLayout) convertView;
    }

    /**
     * Does the same lookups, then stores the listener that row taps report to.
     */
    public MessageDetailViewHolder(Context context, View convertView, MessageDetailViewListener messageKdsViewListener) {
        this(context, convertView);
        this.messageDetailViewListener = messageKdsViewListener;
    }

    /**
     * 初始化视图
     *
     * @param currentMsg
     */
    public void initCommonView(final AppMultimediaMessage currentMsg, boolean isClipAble) {
        // Both lists are filled together, so index i of the thumbnails pairs with index i of the
        // originals. With no picture list they stay empty and the grid shows nothing.
        List<String> smallImageList = new ArrayList<String>();
        List<String> largeImageList = new ArrayList<String>();
        List<AppMultimediaMessage.MessagePicResource> messagePicResources = currentMsg.getPictureList();
        if (messagePicResources != null) {
            for (AppMultimediaMessage.MessagePicResource messagePicResource : messagePicResources) {
                // Local messages keep their stored values as they are. For other messages each
                // value is made a string with + "" and passed through ResourceUtil.generate. The
                // same isLocal flag is passed to the adapter below.
                if (currentMsg.isLocal()) {
                    smallImageList.add(messagePicResource.getThumbPictureResourceUuid());
                    largeImageList.add(messagePicResource.getOriginPictureResourceUuid());
                } else {
                    smallImageList.add(ResourceUtil.generate(messagePicResource.getThumbPictureResourceUuid() + ""));
                    largeImageList.add(ResourceUtil.generate(messagePicResource.getOriginPictureResourceUuid() + ""));
                }
            }
        }
        // Resets to the default first, so a reused row does not keep the previous message's avatar
        // if the new load does not replace it.
        holder.userHeaderIcon.setImageResource(R.drawable.default_user_image_girl_2x);
        headImageLoader.display(holder.userHeaderIcon, ResourceUtil.generate(currentMsg.getCreatedByResourceUuid() + ""));
        //=============
        // 通用控件初始化
        //=============
        /* 消息条目点击 */
        holder.messageDetailItemLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDetailViewListener.itemClick(holder, currentMsg);
            }
        });
        /* 图片区域空白事件 */
        holder.gridView.setOnTouchBlankPositionListener(new GridViewForScrollView.OnTouchBlankPositionListener() {
            @Override
            public boolean onTouchBlankPosition() {
                messageDetailViewListener.itemClick(holder, currentMsg);
                return true;
            }
        });
        /* 查看人数 */
        if (currentMsg.isShowViewedCount()) {
            holder.lookUpBtn.setVisibility(View.VISIBLE);
            holder.lookUpText.setText(currentMsg.getViewedCount() + "");
            holder.lookUpBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDetailViewListener.viewedCountClick(holder, currentMsg);
                }
            });
        } else {
            holder.lookUpBtn.setVisibility(View.GONE);
        }

        /* 显示地址 （通知， 动态） */
        String msgClassName = "(" + currentMsg.getClassName() + ")";
        if (TextUtils.isEmpty(currentMsg.getClassName())) {
            msgClassName = "";
        }

        String msgKdsName = currentMsg.getKdsName();
        if (TextUtils.isEmpty(msgKdsName)) {
            msgKdsName = "";
        }
        // The address icon shows when either part is non-empty, but the address text is set below
        // in every case.
        if (!"".equals(msgClassName) || !"".equals(msgKdsName)) {
            holder.userAddressIcon.setVisibility(View.VISIBLE);
        } else {
            holder.userAddressIcon.setVisibility(View.GONE);
        }
        /* 评论     （通知， 动态）*/
        holder.commentText.setText(currentMsg.getCommentCount() == 0 ?
                "" : currentMsg.getCommentCount() + "");
        /* 点赞     （通知， 动态）*/
        holder.somePraiseText.setText(currentMsg.getLikeCount() == 0 ?
                "" : currentMsg.getLikeCount() + "");
        /* 地址     （通知， 动态）*/
        holder.userAddressText.setText(msgKdsName + msgClassName);
        /* 创建者 */
        holder.userNameText.setText(currentMsg.getCreatedByName());
        /* input time */
        holder.messageTimeText.setText(TimeUtil.convertTimestampToTimeBefore(currentMsg.getLastUpdateDate()));
        /* 动态内容   （通知， 动态） */
        holder.messageContentText.setText(StringUtil.stringFilter(currentMsg.getMessageContent()));
        // Set on every bind, so a reused row always takes the caller's current choice.
        holder.messageContentText.setTextIsSelectable(isClipAble);

        /* 赞      （通知， 动态）*/
        if (currentMsg.isLike()) {
            /* 已赞 */
            holder.somePraiseIcon.setImageResource(R.drawable.some_praise_image_2x);
        } else {
            /* 未赞 */
            holder.somePraiseIcon.setImageResource(R.drawable.un_some_praise_image_2x);
        }
        // Only reports the tap and does not swap the icon, so the like icon changes only when the
        // row is bound again.
        holder.somePraiseLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDetailViewListener.likeClick(holder, currentMsg);
            }
        });

        /* 收藏 */
        if (currentMsg.isFavorite()) {
            /* 已收藏 */
            holder.collectionIcon.setImageResource(R.drawable.favourite_image_2x);
        } else {
            /* 取消收藏 */
            holder.collectionIcon.setImageResource(R.drawable.un_favourite_image_2x);
        }
        // Like the praise button, this only reports the tap; the favorite icon updates only when
        // the row is bound again.
        holder.collectionLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDetailViewListener.favoriteClick(holder, currentMsg);
            }
        });

        // Reads the signed-in user on every bind. A stored user is needed, since getUserId and
        // getStaffDuty are called on it without a null check.
        AppUser appUser = UserInfoSharePreference.getInstance().getUserInfoInSP();
        /* 更多按钮：仅创建者或 DIRECTOR 可见 */
        if (currentMsg.getCreatedBy() == appUser.getUserId() || "DIRECTOR".equals(appUser.getStaffDuty())) {
            // Tapping the visible icon opens showPop, whose only action is delete.
            holder.moreInfoIcon.setVisibility(View.VISIBLE);
            holder.moreInfoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /* 更多按钮监听 */
                    showPop(currentMsg);
                }
            });
        } else {
            holder.moreInfoIcon.setVisibility(View.GONE);
        }
        holder.commentLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDetailViewListener.commentClick(holder, currentMsg);
            }
        });
        // A new adapter is made on each bind and given both lists plus the isLocal flag that chose
        // how they were built.
        holder.gridView.setAdapter(new MessagePhotoAdapter(mContext, smallImageList, largeImageList, currentMsg.isLocal()));
        /*
         * 列数:
         * 1 张 -> 1 列
         * 2 或 4 张 -> 2 列
         * 其余 -> 3 列
         */
        if (smallImageList.size() == 1) {
            // The size is 1 here, so this sets one column. An empty list falls to the last branch
            // and gets three columns.
            holder.gridView.setNumColumns(smallImageList.size());
        } else if (smallImageList.size() == 4 || smallImageList.size() == 2) {
            holder.gridView.setNumColumns(2);
        } else {
            holder.gridView.setNumColumns(3);
        }
        // These spacings are in pixels, so their physical size depends on screen density.
        holder.gridView.setHorizontalSpacing(10);
        holder.gridView.setVerticalSpacing(10);
    }

    /////////////////////////////////////////////////////////////////
    ///                  以下为 Getter  Setter                   ///
    /////////////////////////////////////////////////////////////////

    /* 消息条目 事件监听 */
    public interface MessageDetailViewListener {
        /**
         * 消息条目点击回调
         *
         * @param messageKdsViewHolder
         * @param currentMsg
         */
        void itemClick(MessageDetailViewHolder messageKdsViewHolder, AppMultimediaMessage currentMsg);

        /**
         * 被查看链接点击
         *
         * @param messageKdsViewHolder
         * @param currentMsg
         */
        void viewedCountClick(MessageDetailViewHolder messageKdsViewHolder, AppMultimediaMessage currentMsg);

        /**
         * 赞 点击回调
         *
         * @param messageKdsViewHolder
         * @param currentMsg
         */
        void likeClick(MessageDetailViewHolder messageKdsViewHolder, AppMultimediaMessage currentMsg);

        /**
         * 收藏 点击回调
         *
         * @param messageKdsViewHolder
         * @param currentMsg
         */
        void favoriteClick(MessageDetailViewHolder messageKdsViewHolder, AppMultimediaMessage currentMsg);

        /**
         * 评论 点击回调
         *
         * @param messageKdsViewHolder
         * @param currentMsg
         */
        void commentClick(MessageDetailViewHolder messageKdsViewHolder, AppMultimediaMessage currentMsg);

        /**
         * 分享 点击回调
         *
         * @param messageKdsViewHolder
         * @param currentMsg
         */
        void sendOtherClick(MessageDetailViewHolder messageKdsViewHolder, AppMultimediaMessage currentMsg);

        /**
         * 删除 点击回调
         *
         * @param messageKdsViewHolder
         * @param currentMsg
         */
        void deleteMsgClick(MessageDetailViewHolder messageKdsViewHolder, AppMultimediaMessage currentMsg);

        /**
         * 问卷 点击回调
         *
         * @param questionHolder
         * @param curtMsg
         */
        void onQuestionClick(MessageQuestionViewHolder questionHolder, AppMultimediaMessage curtMsg);

    }

    /**
     * Handlers read this field when they are tapped, so a new listener also applies to handlers
     * that were already set.
     */
    public void setMessageDetailViewListener(MessageDetailViewListener messageDetailViewListener) {
        this.messageDetailViewListener = messageDetailViewListener;
    }

    public View getConvertView() {
        return convertView;
    }

    /**
     * Only swaps the stored view. The child views found in the constructor still belong to the
     * original one.
     */
    public void setConvertView(View convertView) {
        this.convertView = convertView;
    }

    /**
     * Inflates and builds a new popup on each call. The field keeps only the latest popup, which
     * the delete and outside-touch handlers dismiss.
     */
    public void showPop(final AppMultimediaMessage currentMsg) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_msg_detail_more, null);
        LinearLayout deleteMsg = (LinearLayout) view.findViewById(R.id.delete_message_btn);
        deleteMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the delete first, then closes the popup.
                messageDetailViewListener.deleteMsgClick(holder, currentMsg);
                moreInfoOptPopup.dismiss();
            }
        });
        // measure(0, 0) passes UNSPECIFIED specs, giving each view its natural size before layout.
        // The icon needs this too, because its measured height is used in the offset below.
        view.measure(0, 0);
        moreInfoIcon.measure(0, 0);
        // width / height
        int popWidth = (int) (view.getMeasuredWidth() * 0.8);
        int popHeight = (int) (view.getMeasuredHeight() * 0.8);
        // The popup is 80% of the content's natural size, truncated, so 200 by 100 gives 160 by
        // 80. It is built unfocusable, then made focusable before it is shown.
        moreInfoOptPopup = new PopupWindow(view, popWidth, popHeight, false);
        moreInfoOptPopup.setTouchable(true);
        moreInfoOptPopup.setFocusable(true);
        moreInfoOptPopup.setOutsideTouchable(true);
        // On older Android releases a PopupWindow handles outside touches and the back key only
        // when it has a background, so an empty drawable is set.
        moreInfoOptPopup.setBackgroundDrawable(new BitmapDrawable());
        moreInfoOptPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Outside touches dismiss the popup and are consumed; all other events go on to
                // the popup's content.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    moreInfoOptPopup.dismiss();
                    return true;
                }
                return false;
            }
        });
        // showAsDropDown puts the popup's top-left corner under the anchor's bottom-left corner.
        // An x offset of -popWidth moves the popup's right edge to the icon's left edge, and the y
        // offset lifts the popup so its centre lines up with the icon's centre. Example: icon 40
        // high, popup 60 high, offset -50, so the popup's top is 50 above the icon's bottom and
        // its centre 20 above, the icon's middle.
        moreInfoOptPopup.showAsDropDown(holder.moreInfoIcon, -popWidth,
                -(moreInfoIcon.getMeasuredHeight() + popHeight) / 2);
    }
}
