/*
 * Shows a pull-to-refresh list of notifications fetched by a POST request and opens a message
 * detail screen for a tapped row. onCreate wires the views, builds the request with a timestamp of
 * 0 and sends it at once. infoListCallback fills the adapter and ends the refresh, and a pull from
 * the top sends the same request again. Two menu buttons open the comment and like lists.
 */
package mtx.andorid.mtxschool.notificationmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import common.exception.BaseException;
import common.requset.clz.ClassRequestCallback;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.ui.activity.BaseActivity;
import common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import mtx.andorid.R;
import mtx.andorid.mtxschool.homemanager.activity.MessageDetailActivity;
import mtx.andorid.mtxschool.homemanager.entity.AppMultimediaMessage;
import mtx.andorid.mtxschool.notificationmanager.adapter.InfoListAdapter;
import mtx.andorid.mtxschool.notificationmanager.entity.Notification;
import mtx.andorid.mtxschool.notificationmanager.request.InfoListRequest;
import mtx.andorid.mtxschool.usermanager.datasource.UserInfoSharePreference;
import mtx.andorid.mtxschool.weight.SettingMenu;

public class InfoListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>{

    private InfoListAdapter adapter;
    @ViewInject(R.id.info_list)
    private PullToRefreshListView infoList;

    /**
     * Handed to the adapter in onCreate and read by position in the item click handler, so the
     * handler relies on this list holding the rows the adapter shows.
     */
    private ArrayList<Notification> infoArrayList = new ArrayList<Notification>();
    private InfoListRequest<List<Notification>> infoListRequest;
    /**
     * Set when a pull starts a request and cleared on both the success and failure paths, so pulls
     * made while that request is running are ignored.
     */
    private boolean isRefreshing = false;
    private boolean isLastVisible = false;
    private long userId = UserInfoSharePreference.getInstance().getUserIdInSP();

    private static final String NOTIFICATION_STATUS_CODE = "VALID";
    private static final String NOTIFICATION_TYPE_NOTICE_CODE = "TYPE_NOTICE";
    /**
     * Shared by the first load and every refresh; it only ever carries timestamp 0, so each
     * refresh repeats the first request.
     */
    private MapRequestData requestData = new MapRequestData( );
    @ViewInject(R.id.like_info_button)
    private SettingMenu likeInfoButton;
    @ViewInject(R.id.comment_info_button)
    private SettingMenu commentInfoButton;
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_info_list);
        // Injection has to come after setContentView and before any @ViewInject field is touched,
        // or those fields are still null on the next lines.
        ViewUtils.inject(this);
        likeInfoButton.setOnClickListener(this);
        commentInfoButton.setOnClickListener(this);
        adapter = new InfoListAdapter(this, infoArrayList);
        infoList.setAdapter(adapter);
        // Only pulling from the top is enabled, so onPullUpToRefresh is not reached through this
        // list.
        infoList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        infoList.setOnRefreshListener(this);
        requestData.add("timestamp", 0);
        infoListRequest = new InfoListRequest<List<Notification>>(infoListCallback, requestData);
        infoListRequest.doPost();
        infoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh header occupies the first list position
                int index = position>0?position-1:position;

                Notification currentInfo = infoArrayList.get(index);


                // Builds the message object passed to the detail screen from the notification's
                // id, creator image UUID, short content and creation date, which fills the
                // last-update field.
                AppMultimediaMessage appMultimediaMessage = new AppMultimediaMessage();
                appMultimediaMessage.setMessageId(currentInfo.getMessageId());
                appMultimediaMessage.setCreatedByResourceUuid(currentInfo.getCreatorHeadImageUUID());
                appMultimediaMessage.setMessageContent(currentInfo.getMessageSimpleContent());
                appMultimediaMessage.setLastUpdateDate(currentInfo.getCreationDate());

                Intent intent = new Intent(view.getContext(), MessageDetailActivity.class);
                intent.putExtra("currentMsg", appMultimediaMessage);
                intent.putExtra("initStatus",1);
                view.getContext().startActivity(intent);
            }
        });
    }

    private ClassRequestCallback<List<Notification>> infoListCallback = new ClassRequestCallback<List<Notification>>() {
        @Override
        public TypeToken<List<Notification>> getTypeToken() {
            // The anonymous subclass keeps the full List<Notification> type at runtime so the
            // response can be parsed into that list type.
            return new TypeToken<List<Notification>>() {};
        }

        @Override
        public void onSuccess(ResponseData<List<Notification>> result) {
            // Rows are replaced only for a SUCCESS code with at least one item; a failed or empty
            // reply keeps the rows already shown and displays the server's user message.
            if("SUCCESS".equals(result.getCode()) && result.getData() != null && result.getData().size()>0){
                adapter.clearAndAddAll(result.getData());
            }else{
                ToastUtil.show(result.getUsrMsg());
            }
            // Runs after either branch so the next pull can send a request and the list's refresh
            // header is closed.
            isRefreshing = false;
            infoList.onRefreshComplete();
        }

        @Override
        public void onFailure(int code, BaseException error, String msg){
            // Base handling runs first; then a network error toast is shown and the refresh state
            // is released just as on success.
            super.onFailure(code,error,msg);
            ToastUtil.showNetWorkError();
            isRefreshing = false;
            infoList.onRefreshComplete();
        }
    };


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if(!isRefreshing){
            isRefreshing = true;
            infoListRequest = new InfoListRequest<List<Notification>>(infoListCallback, requestData);
            infoListRequest.doPost();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onClick(View v){
        // Views with any other id fall through the switch and do nothing.
        switch (v.getId()){
            case R.id.comment_info_button:
                Intent commentIntent = new Intent(this, NotificationCommentActivity.class);
                startActivity(commentIntent);
                break;
            case R.id.like_info_button:
                Intent intent = new Intent(this, NotificationLikeActivity.class);
                startActivity(intent);
                break;
        }
    }

}
