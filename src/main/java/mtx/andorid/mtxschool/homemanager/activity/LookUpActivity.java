/*
 * Shows which parents have and have not viewed one message, as a two-group expandable list.
 * onCreate reads the message id from the launching Intent, starts the request and attaches the
 * adapter. The request's success callback takes the "readList" and "unReadList" entries from the
 * first element of the response data, hands them to the adapter and expands both groups. Group 0
 * holds parents who have not viewed the message and group 1 those who have. Each child row shows a
 * parent's name and phone, and tapping a non-empty phone opens a dialog that can place a call.
 */
package mtx.andorid.mtxschool.homemanager.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import common.exception.BaseException;
import common.requset.clz.ClassRequestCallback;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.ui.activity.BaseActivity;
import common.util.ToastUtil;

import java.util.List;
import java.util.Map;

import mtx.andorid.R;
import mtx.andorid.mtxschool.homemanager.request.MessageViewedRequest;

/**
 * 查看动态阅读详细情况
 */
public class LookUpActivity extends BaseActivity {

    /**
     * 信息id
     */
    private long messageId;


    /**
     * 已读信息
     */
    private List<Map<String, String>> readList;


    /**
     * 未读信息
     */
    private List<Map<String, String>> unReadList;


    /**
     * Bound by ViewUtils.inject in onCreate and null until that call runs.
     */
    @ViewInject(R.id.expand_listview)
    private ExpandableListView listView;

    /**
     * Created once in onCreate; the request callback later swaps its lists instead of building a
     * new adapter.
     */
    private ExpandableListViewAdapter listViewAdapter;

    /**
     * 显示Message已读未读数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_look_up);
        // Injection must follow setContentView so the annotated view can be found in the inflated
        // layout.
        ViewUtils.inject(this);
        // A missing extra yields 0, which is sent to the server unchanged as the messageId.
        messageId=getIntent()
                .getLongExtra("messageId",0);
        // The adapter below is built with the list fields as they stand; while they are null,
        // getChildrenCount reports 0 for both groups.
        requestViewedCountList();
        // Removes the default expand/collapse arrow from the group headers.
        listView.setGroupIndicator(null);
        listViewAdapter=new ExpandableListViewAdapter(this,readList,unReadList);
        listView.setAdapter(listViewAdapter);
    }

    /**
     * Posts the message id and, on success, fills the adapter with the read and unread parent
     * lists.
     */
    private void requestViewedCountList(){

        ClassRequestCallback<List> classRequestCallback =new ClassRequestCallback<List>() {

            @Override
            public TypeToken<List> getTypeToken() {
                // A raw List token leaves Gson to turn JSON objects into generic maps, which is
                // why onSuccess casts the first element to a Map.
                return new TypeToken<List>() {
                };
            }

            @Override
            public void onSuccess(ResponseData<List> result) {

                // Only the first element of the data is used; a "SUCCESS" response with null or
                // empty data falls to the else branch like any other code.
                if ("SUCCESS".equals(result.getCode()) && result.getData() != null && result.getData().size()>0) {
                    Map<String,Object> map=(Map<String,Object>)result.getData().get(0);

                    // The key may be missing; the checks below handle that.
                    if (map.get("readList") != null) {
                        // Logs the runtime class of the readList value, such as the list type Gson
                        // produced.
                        LogUtils.e(map.get("readList").getClass().toString());
                    }

                    // containsKey rather than a null check: a key present with a null value still
                    // sets the field to null, which the adapter counts as an empty group.
                    if (map.containsKey("readList")){
                        readList=(List<Map<String,String>>)map.get("readList");
                    }
                    if (map.containsKey("unReadList")){
                        unReadList=(List<Map<String,String>>)map.get("unReadList");
                    }


                    //加载数据到表格中
                    listViewAdapter.setReadList(readList);
                    listViewAdapter.setUnReadList(unReadList);
                    // Refreshes once after both setters so both groups redraw with their new
                    // counts.
                    listViewAdapter.notifyDataSetChanged();
                    //展开所有分组
                    for(int i=0;i<listViewAdapter.getGroupCount();i++){
                        // getGroupCount is always 2, so this expands the unread group 0 and the
                        // read group 1, even when one of them is empty.
                        listView.expandGroup(i);
                    }

                }else{
                    // Any non-success code or empty data shows the server's user-facing message.
                    ToastUtil.show(result.getUsrMsg());
                }

            }

            @Override
            public void onFailure(int code, BaseException error, String msg) {
                super.onFailure(code, error, msg);
                // After the base handling, a transport failure shows a generic network-error
                // toast.
                ToastUtil.showNetWorkError();
            }
        };

        MapRequestData map=new MapRequestData();
        // The only request parameter is the message id taken from the Intent.
        map.add("messageId",messageId);

        MessageViewedRequest<List> messageViewedRequest =new MessageViewedRequest<List>(classRequestCallback,map);
        // Results arrive only through classRequestCallback.
        messageViewedRequest.doPost();
    }


    /**
     * 可展开列表的适配器，
     * 处理已读和未读列表，按分组进行展开合并
     */
    public static class ExpandableListViewAdapter extends BaseExpandableListAdapter {
        /**
         * Used to inflate row layouts, build the call dialog and start the call activity.
         */
        private Context context;

        /**
         * 已读，未读列表通常都在设置数据后通过主组件主动进行修改或替换
         * 此处用于数据初始化，和主组件显示已读未读切换显示
         */
        private List<Map<String, String>> readList;
        private List<Map<String, String>> unReadList;


        public List<Map<String, String>> getUnReadList() {
            return unReadList;
        }

        /**
         * Replacing a list does not refresh the view; the caller must call notifyDataSetChanged
         * afterwards, as the activity does.
         */
        public void setUnReadList(List<Map<String, String>> unReadList) {
            this.unReadList = unReadList;
        }

        public List<Map<String, String>> getReadList() {
            return readList;
        }

        public void setReadList(List<Map<String, String>> readList) {
            this.readList = readList;
        }


        /**
         * getChildrenCount and getChild treat a null list as an empty group.
         */
        public ExpandableListViewAdapter(Context context, List<Map<String, String>> readList, List<Map<String, String>> unReadList) {
            this.readList = readList;
            this.unReadList = unReadList;
            this.context = context;
        }

        /**
         * Map Data Struction
         * {
         * “parentPhone”: 家长电话,
         * “parentName”: 家长姓名
         * }
         */

        @Override
        public int getGroupCount() {
            return 2; //只有已读和未读两组
        }

        /**
         * Group 0 is the unread list and group 1 the read list, the reverse of the constructor's
         * argument order; for example, 3 unread and 5 read parents give counts 3 and 5 for groups
         * 0 and 1.
         */
        @Override
        public int getChildrenCount(int group) {
            //所有已读或未读的家长数

            return group == 0 ? (unReadList != null ? unReadList.size() : 0) : (readList != null ? readList.size() : 0);
        }

        /**
         * 返回已读或者未读的用户列表
         */
        @Override
        public List<Map<String, String>> getGroup(int group) {
            // May return null while the matching list has not been set.
            return group == 0 ? unReadList : readList;
        }

        @Override
        public Object getChild(int group, int child) {
            return group == 0 ? (unReadList != null ? unReadList.get(child) : null) : (readList != null ? readList.get(child) : null);
        }

        @Override
        public long getGroupId(int group) {
            // The group position serves as its id, so only the ids 0 and 1 ever occur.
            return group;
        }

        @Override
        public long getChildId(int group, int child) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int group, boolean b, View view, ViewGroup viewGroup) {

            GroupViewHolder groupViewHolder;
            // Inflates on first use and caches the TextView in the view's tag; recycled views
            // reuse that holder.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.view_lookup_group, null);
                groupViewHolder = new GroupViewHolder();
                groupViewHolder.textView = (TextView) view.findViewById(R.id.group_text);
                view.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) view.getTag();
            }

            // Header text follows the same mapping: group 0 reads "not yet viewed" and any other
            // group "already viewed".
            if (group == 0) {
                groupViewHolder.textView.setText("还未看过的");
            } else {
                groupViewHolder.textView.setText("已经看过的");
            }
            view.setClickable(true);
            return view;
        }

        @Override
        public View getChildView(int group, int child, boolean b, View view, ViewGroup viewGroup) {
            ChildViewHolder childViewHolder;
            // Same holder pattern as the group views, caching the name and phone TextViews.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.view_lookup_child, null);
                childViewHolder = new ChildViewHolder();
                childViewHolder.usernameTextView = (TextView) view.findViewById(R.id.user_name);
                childViewHolder.userphoneTextView = (TextView) view.findViewById(R.id.user_phone);
                view.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) view.getTag();
            }

            Map<String, String> parentInfo;

            // Picks the source list with the same group mapping as getChildrenCount.
            if (group == 0) {
                parentInfo = this.unReadList.get(child);

                childViewHolder.userphoneTextView.setText(parentInfo.get("parentPhone"));

                childViewHolder.usernameTextView.setText(parentInfo.get("parentName"));
            } else {
                parentInfo = this.readList.get(child);

                childViewHolder.userphoneTextView.setText(parentInfo.get("parentPhone"));

                childViewHolder.usernameTextView.setText(parentInfo.get("parentName"));
            }


            // A listener is attached only when the phone value is non-null and non-empty.
            if (parentInfo.get("parentPhone") != null && parentInfo.get("parentPhone").length() > 0) {

                // A final copy lets the anonymous listeners capture this row's map and not
                // whatever the recycled view shows later.
                final Map<String, String> clickParentInfo = parentInfo;
                //设置点击事件
                childViewHolder.userphoneTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);

                        // The dialog title is the parent's name and its message is the phone
                        // number.
                        builder.setTitle(clickParentInfo.get("parentName"));
                        builder.setMessage(clickParentInfo.get("parentPhone"));
                        builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // For example, phone 123 becomes the URI tel:123.
                                Uri uri = Uri.parse("tel:" + clickParentInfo.get("parentPhone"));
                                Intent it = new Intent();
                                // ACTION_CALL places the call directly instead of opening the
                                // dialer, and it requires the CALL_PHONE permission.
                                it.setAction(Intent.ACTION_CALL);
                                it.setData(uri);
                                // The context is the one given to the constructor, which the
                                // activity passes as itself.
                                context.startActivity(it);
                            }
                        });
                        // With a null listener the negative button only dismisses the dialog.
                        builder.setNegativeButton("取消", null);
                        builder.show();
                    }
                });
            } else {
                //复用的视图不应保留上一条记录的拨号事件
                childViewHolder.userphoneTextView.setOnClickListener(null);
            }

            return view;
        }

        /**
         * 子项可选中
         */
        @Override
        public boolean isChildSelectable(int group, int child) {
            return true;
        }

        /**
         * Stored as the child view's tag so a recycled row skips repeated findViewById calls.
         */
        private class ChildViewHolder {

            public TextView usernameTextView;

            public TextView userphoneTextView;
        }

        private class GroupViewHolder {
            public TextView textView;
        }

    }
}
