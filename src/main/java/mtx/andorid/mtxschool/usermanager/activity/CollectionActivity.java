/*
 * Shows the user's saved multimedia messages in a pull-to-refresh list, paged 20 at a time. The
 * messages list is shared with CollectionListAdapter, so the callback edits it in place and then
 * notifies the adapter. Pulling down resets currentPageNum to the first page; pulling up advances
 * it. Both paths post through one shared callback, which replaces the rows for page 1, appends
 * them for later pages, and ends the refresh spinner on every reply.
 */
package mtx.andorid.mtxschool.usermanager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.List;

import mtx.andorid.R;
import mtx.andorid.mtxschool.homemanager.entity.AppMultimediaMessage;
import mtx.andorid.mtxschool.usermanager.adapter.CollectionListAdapter;
import mtx.andorid.mtxschool.usermanager.request.CollectionMessageListRequest;

public class CollectionActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2{

    @ViewInject(R.id.collection_list)
    private PullToRefreshListView collectionListView;

    private CollectionListAdapter adapter;

    /**
     * Page numbers start at 1. The callback compares currentPageNum with this value to choose
     * between replacing the rows and appending to them.
     */
    private final int FIRST_PAGE = 1;

    private long currentPageNum;

    private List<AppMultimediaMessage> messages = new ArrayList<AppMultimediaMessage>();

    private CollectionMessageListRequest<List<AppMultimediaMessage>> collectionMessageListRequest;

    @ViewInject(R.id.empty)
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        ViewUtils.inject(this);
        adapter = new CollectionListAdapter(this,messages);
        collectionListView.setAdapter(adapter);
        collectionListView.setOnRefreshListener(this);
        // The refresh listener is registered just above, so showing the refreshing state here
        // starts the first load through the refresh callback. No other code here issues the first
        // request.
        collectionListView.setRefreshing(true);
        collectionListView.setEmptyView(emptyView);
    }

    private ClassRequestCallback<List<AppMultimediaMessage>> callback = new ClassRequestCallback<List<AppMultimediaMessage>>() {
        @Override
        public TypeToken<List<AppMultimediaMessage>> getTypeToken() {
            return new TypeToken<List<AppMultimediaMessage>>(){};
        }

        @Override
        public void onSuccess(ResponseData<List<AppMultimediaMessage>> result) {
            if ("SUCCESS".equals(result.getCode())) {
                // A null or empty page changes nothing, so the list keeps its current rows and
                // only the spinner stops.
                if (result.getData() != null && result.getData().size() > 0) {
                    // Only a page-1 reply clears the old rows. A pull-down therefore rebuilds the
                    // list, while page 2 appends rows 21 to 40 after the first 20.
                    if (currentPageNum == FIRST_PAGE) {
                        messages.clear();
                    }
                    messages.addAll(result.getData());
                    adapter.notifyDataSetChanged();
                }
            } else if ("FAIL".equals(result.getCode())) {
                Toast.makeText(CollectionActivity.this, result.getUsrMsg(), Toast.LENGTH_SHORT).show();
            }
            // This runs for every code, including codes other than SUCCESS and FAIL, so the
            // spinner always stops.
            collectionListView.onRefreshComplete();
        }

        @Override
        public void onFailure(int code, BaseException error, String msg) {
            super.onFailure(code, error, msg);
            Toast.makeText(CollectionActivity.this, "获取收藏列表失败，请检查网络链接", Toast.LENGTH_SHORT).show();
            collectionListView.onRefreshComplete();
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        //调用下拉刷新事件
        currentPageNum = FIRST_PAGE;
        // The page is reset first so the callback treats this reply as a fresh list. The request
        // sends pageSize 20 and pageNo 1.
        MapRequestData requestData = new MapRequestData();
        requestData.add("pageSize", 20);
        requestData.add("pageNo", currentPageNum);
        collectionMessageListRequest = new CollectionMessageListRequest<List<AppMultimediaMessage>>(callback,requestData);
        collectionMessageListRequest.doPost();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        //调用上拉加载更多事件
        currentPageNum += 1;
        // currentPageNum has already been advanced, so after page 1 this asks for pageNo 2 at the
        // same size, and the callback appends the result.
        MapRequestData requestData = new MapRequestData();
        requestData.add("pageSize", 20);
        requestData.add("pageNo", currentPageNum);
        collectionMessageListRequest = new CollectionMessageListRequest<List<AppMultimediaMessage>>(callback,requestData);
        collectionMessageListRequest.doPost();
    }
}
