/*
 * Shows likes in the same row layout as comments: the liker's avatar, name and last update time,
 * with the comment text cleared. The list is held by reference and replaced by an empty one when
 * null. add, addAll and removeAppLikeByUser change it in place and refresh the view.
 */
package mtx.andorid.mtxschool.homemanager.adapater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import common.util.TimeUtil;
import common.util.XUtilImageLoader;

import java.util.ArrayList;
import java.util.List;

import mtx.andorid.R;
import mtx.andorid.mtxschool.homemanager.entity.AppLike;
import mtx.andorid.mtxschool.util.ResourceUtil;

public class LikeListAdapter extends BaseAdapter{

    private Context mContext;

    private XUtilImageLoader imageLoader;

    private List<AppLike> appLikeList;


    public LikeListAdapter(Context context, List<AppLike> appLikeList ){
        this.appLikeList=appLikeList;
        if(this.appLikeList==null){
            this.appLikeList =new ArrayList<AppLike>();
        }
        this.mContext=context;
        imageLoader =new XUtilImageLoader(mContext);
        // Loading and failure share the same default avatar drawable.
        imageLoader.getBitmapUtils().configDefaultLoadFailedImage(context.getResources().getDrawable(R.drawable.default_user_image_girl_2x));
        imageLoader.getBitmapUtils().configDefaultLoadingImage(context.getResources().getDrawable(R.drawable.default_user_image_girl_2x));
    }


    @Override
    public int getCount() {
        return appLikeList.size();
    }

    @Override
    public Object getItem(int i) {
        return appLikeList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    /**
     * Refreshes only when something was added, unlike removeAppLikeByUser, which always refreshes.
     */
    public void add(AppLike appLike){
        if(this.appLikeList!=null && appLike!=null){
            appLikeList.add(appLike);
            this.notifyDataSetChanged();
        }
    }

    /**
     * The parameter shadows the field, so this.appLikeList names the adapter's own list.
     */
    public void addAll(List<AppLike> appLikeList){
        if(this.appLikeList!=null && appLikeList!=null){
            this.appLikeList.addAll(appLikeList);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Removes every like from the given user id, not only the first.
     */
    public void removeAppLikeByUser(long userId){
        if(appLikeList!=null){
            for(int i=0;i<appLikeList.size();i++){
                AppLike appLike=appLikeList.get(i);
                if(appLike.getLikerId()==userId){
                    // The post-decrement keeps i on the slot the next element shifts into; with
                    // likers [7,7,9] and userId 7, the first 7 is removed and i returns to 0, the
                    // second 7 is removed the same way, and 9 at index 0 is kept.
                    appLikeList.remove(i--);
                }
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AppLike appLike=appLikeList.get(i);
        ViewHolder viewHolder;
        if(view==null){
            viewHolder = new ViewHolder();
            // Reuses the comment row layout; its content field is cleared below.
            view= LayoutInflater.from(mContext).inflate(R.layout.comment_detail_item,null);
            viewHolder.userHeadImage=(ImageView)view.findViewById(R.id.user_head_image);
            viewHolder.userHeadName=(TextView)view.findViewById(R.id.user_head_name);
            viewHolder.userHeadTime=(TextView)view.findViewById(R.id.user_head_time);
            viewHolder.commentContent=(TextView)view.findViewById(R.id.comment_content);
            view.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) view.getTag();
        }

        imageLoader.getBitmapUtils().configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.default_user_image_girl_2x));
        imageLoader.getBitmapUtils().configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.default_user_image_girl_2x));
        // The liker's resource uuid is passed to ResourceUtil unchanged.
        imageLoader.display(viewHolder.userHeadImage, ResourceUtil.generate(appLike.getLikerResourceUUid()));

        viewHolder.userHeadName.setText(appLike.getLikerName());
        viewHolder.userHeadTime.setText(TimeUtil.convertTimestampToTime(appLike.getLastUpdateDate(),"yyyy-MM-dd HH:mm:ss"));
        // Cleared so a recycled comment-style row never shows leftover text.
        viewHolder.commentContent.setText("");

        return view;
    }

    public class ViewHolder {
        ImageView userHeadImage;
        TextView userHeadName;
        TextView userHeadTime;
        TextView commentContent;
    }
}
