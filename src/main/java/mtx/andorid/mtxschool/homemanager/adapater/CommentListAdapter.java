/*
 * Binds a list of comments to rows that show the commenter's avatar, name and time, plus a text
 * line built as "回复", then an optional target name, then ":" and the content. The backing list is
 * kept by reference and replaced by an empty list when null. Each mutator edits it in place and
 * then refreshes the view. Avatars load through the image loader with the same placeholder for
 * loading and for failure.
 */
package mtx.andorid.mtxschool.homemanager.adapater;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;

import common.util.TimeUtil;
import common.util.XUtilImageLoader;

import java.util.ArrayList;
import java.util.List;

import mtx.andorid.R;
import mtx.andorid.mtxschool.homemanager.entity.AppComment;
import mtx.andorid.mtxschool.util.ResourceUtil;

public class CommentListAdapter extends BaseAdapter{

    private Context mContext;

    private XUtilImageLoader imageLoader;

    private List<AppComment> appCommentList;

    /**
     * Despite the annotation, a null list is replaced by a new empty ArrayList, so later calls
     * never see null.
     */
    public CommentListAdapter(Context context, @NonNull List<AppComment>appCommentList ){
        this.appCommentList=appCommentList;
        if(this.appCommentList==null){
            this.appCommentList = new ArrayList<>();
        }
        this.mContext=context;
        imageLoader =new XUtilImageLoader(context);
        // Loading and failure both show the same default avatar drawable.
        imageLoader.getBitmapUtils().configDefaultLoadFailedImage(context.getResources().getDrawable(R.drawable.default_user_image_girl_2x));
        imageLoader.getBitmapUtils().configDefaultLoadingImage(context.getResources().getDrawable(R.drawable.default_user_image_girl_2x));
    }

    @Override
    public int getCount() {
        return appCommentList.size();
    }

    @Override
    public AppComment getItem(int i) {
        return appCommentList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AppComment appComment=getItem(i);

        ViewHolder viewHolder;
        if(view==null){
            viewHolder = new ViewHolder();
            view= LayoutInflater.from(mContext).inflate(R.layout.comment_detail_item,null);
            viewHolder.userHeadImage=(ImageView)view.findViewById(R.id.user_head_image);
            viewHolder.userHeadName=(TextView)view.findViewById(R.id.user_head_name);
            viewHolder.userHeadTime=(TextView)view.findViewById(R.id.user_head_time);
            viewHolder.commentContent=(TextView)view.findViewById(R.id.comment_content);
            view.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) view.getTag();
        }

        // The placeholder defaults are reapplied before every display.
        imageLoader.getBitmapUtils().configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.default_user_image_girl_2x));
        imageLoader.getBitmapUtils().configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.default_user_image_girl_2x));
        // Concatenating with "" turns the uuid into a string, so a null uuid becomes the text
        // "null".
        imageLoader.display(viewHolder.userHeadImage, ResourceUtil.generate(appComment.getCommmentUserResourceUuid()+""));

        viewHolder.userHeadName.setText(appComment.getCommentUserName());
        // The timestamp is shown as year-month-day with a 24-hour time.
        viewHolder.userHeadTime.setText(TimeUtil.convertTimestampToTime(appComment.getCommentTime(),"yyyy-MM-dd HH:mm:ss"));
        // This text is overwritten a few lines below by the composed spannable.
        viewHolder.commentContent.setText(appComment.getCommentContent());


        //设置点击事件
        SpannableStringBuilder spannableStringBuilder= new SpannableStringBuilder("回复");

        // The target name is inserted only when it is non-null and non-empty; target X with
        // content "ok" gives "回复X:ok", and no target gives "回复:ok".
        if( appComment.getCommentToWhoName()!=null && ! appComment.getCommentToWhoName().equals("")) {
            SpannableStringBuilder commentToWhoNameBuilder = new SpannableStringBuilder(appComment.getCommentToWhoName());
            // The span covers the whole name, and a tap on it only writes a log entry.
            commentToWhoNameBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    LogUtils.e(view+":点击了这个超文本");
                }
            }, 0, commentToWhoNameBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(commentToWhoNameBuilder);
        }
        SpannableStringBuilder commentContentBuilder = new SpannableStringBuilder(":"+appComment.getCommentContent());
        spannableStringBuilder.append(commentContentBuilder);
        viewHolder.commentContent.setText(spannableStringBuilder);

        // LinkMovementMethod is what delivers taps to the ClickableSpan.
        viewHolder.commentContent.setMovementMethod(LinkMovementMethod.getInstance());
        // These calls must come after setMovementMethod, which switches focusable, clickable and
        // long-clickable on; without resetting them the TextView would take row taps away from the
        // list.
        viewHolder.commentContent.setFocusable(false);
        viewHolder.commentContent.setClickable(false);
        viewHolder.commentContent.setLongClickable(false);

        return view;
    }

    /**
     * 在指定的位置添加一条评论
     * @param pos
     * @param appComment
     */
    public void add(int pos,AppComment appComment){
        if(appComment!=null && this.appCommentList!=null){
            // An index outside 0..size throws IndexOutOfBoundsException; the view is refreshed
            // even when nothing was added.
            appCommentList.add(pos,appComment);
        }
        this.notifyDataSetChanged();
    }

    /**
     * 在末尾添加一条评论
     * @param appComment
     */
    public void add(AppComment appComment){
        if(appComment!=null && this.appCommentList!=null){
            appCommentList.add(appComment);
        }
        this.notifyDataSetChanged();
    }

    /**
     * 在末尾添加一组评论
     * @param comments
     */
    public void  addAll(List<AppComment> comments){
        if(comments!=null && this.appCommentList!=null){
            appCommentList.addAll(comments);
        }
        this.notifyDataSetChanged();
    }

    /**
     * 删除指定索引的某条评论
     * @param pos
     */
    public void remove(int pos){
        if(appCommentList!=null) {
            // An out-of-range index throws from the list before the refresh runs.
            appCommentList.remove(pos);
            this.notifyDataSetChanged();
        }
    }

    /**
     * 清空所有评论列表
     */
    public void clear(){
        appCommentList.clear();
        this.notifyDataSetChanged();
    }

    public  class ViewHolder {
        ImageView userHeadImage;
        TextView userHeadName;
        TextView userHeadTime;
        TextView commentContent;
    }
}
