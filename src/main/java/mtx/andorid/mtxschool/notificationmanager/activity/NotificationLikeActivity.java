/*
 * Lists notification likes in a pull-to-refresh view and removes a stored row each time the screen
 * resumes. onCreate sends a request with a timestamp of 0, and a pull from the top resends it with
 * the same data. loadNotificationLikeCallback swaps in the returned rows and ends the refresh. The
 * adapter records a row through addDeletingNotification, and the runnable posted from onResume
 * passes it back to the adapter's deleteCell and clears it.
 */
package mtx.andorid.mtxschool.notificationmanager.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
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
import mtx.andorid.mtxschool.notificationmanager.adapter.NotificationLikeAdapter;
import mtx.andorid.mtxschool.notificationmanager.entity.Notification;
import mtx.andorid.mtxschool.notificationmanager.request.NotificationLikeRequest;

public class NotificationLikeActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
        NotificationLikeAdapter.ClickListener{

    private NotificationLikeAdapter adapter;

    @ViewInject(R.id.like_list)
    private PullToRefreshListView likeListView;

    private List<Notification> likeArrayList = new ArrayList<Notification>();

    /**
     * Left false by default; it is set only when a pull starts a request and is reset by both
     * callback paths.
     */
    private boolean isRefreshing;
    private MapRequestData requestData = new MapRequestData( );
    private  NotificationLikeRequest<List<Notification>> notificationLikeRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_like_list);
        ViewUtils.inject(this);
        likeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Passing this activity as the adapter's ClickListener lets the adapter hand over the row
        // it wants removed.
        adapter = new NotificationLikeAdapter(this, likeArrayList, this);
        likeListView.setAdapter(adapter);
        likeListView.setOnRefreshListener(this);
        requestData.add("timestamp",0);
        // Writes the request data as JSON to standard output before the first request is sent.
        System.out.println(new Gson().toJson(requestData));
        notificationLikeRequest = new NotificationLikeRequest<List<Notification>>(loadNotificationLikeCallback,requestData);
        notificationLikeRequest.doPost();
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!isRefreshing) {
            isRefreshing = true;
            // Each refresh builds a new request object around the same callback and the unchanged
            // timestamp 0 data.
            notificationLikeRequest = new NotificationLikeRequest<List<Notification>>(loadNotificationLikeCallback, requestData);
            notificationLikeRequest.doPost();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    private ClassRequestCallback<List<Notification>> loadNotificationLikeCallback = new ClassRequestCallback<List<Notification>>() {
        @Override
        public TypeToken<List<Notification>> getTypeToken() {
            return new TypeToken<List<Notification>>() {
            };
        }

        @Override
        public void onSuccess(ResponseData<List<Notification>> result) {
            // A non-SUCCESS code or an empty or null list leaves the shown rows untouched and
            // displays the server's user message instead.
            if ("SUCCESS".equals(result.getCode()) && result.getData() != null && result.getData().size() > 0) {
                adapter.clearAndAddAll(result.getData());

            } else {
                ToastUtil.show(result.getUsrMsg());
            }
            // Reset on both branches so another pull can fire and the header stops its refresh
            // state.
            isRefreshing = false;
            likeListView.onRefreshComplete();

        }

        @Override
        public void onFailure(int code, BaseException error, String msg) {
            // Base failure handling runs first, then the refresh state is released and a network
            // error toast shown.
            super.onFailure(code, error, msg);
            isRefreshing = false;
            likeListView.onRefreshComplete();
            ToastUtil.showNetWorkError();
        }
    };


    /**
     * Set together by addDeletingNotification; animRunnable deletes only when neither field is
     * null.
     */
    private Notification deletingNotification = null;
    private View deletingView = null;

    @Override
    public void addDeletingNotification(Notification notification, View view) {
        deletingNotification = notification;
        deletingView = view;
    }




    public Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            if(deletingNotification != null && deletingView != null){
                adapter.deleteCell(deletingView, deletingNotification);
            }
            // Both fields are cleared whether or not a cell was deleted, so the same row is never
            // deleted twice.
            deletingView = null;
            deletingNotification = null;
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // A new Handler posts animRunnable 100 ms after every resume; on the first resume nothing
        // is stored, so it does nothing.
        new Handler().postDelayed(animRunnable, 100);
    }


}
