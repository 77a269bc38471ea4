/*
 * Shows the user's multimedia message feed in a pull-to-refresh list and keeps a per-user database
 * copy of it. Pulling down reloads the newest page. Pulling up, or scrolling onto the last item,
 * asks for the page after the last shown message id. One shared callback merges each result into
 * the adapter and the cache according to requestStatus. On a failed pull-down it falls back to
 * cached rows. Item actions (like, favorite, delete, comment, share, detail) come back from the
 * view holders, post their own requests and update the message and its views on success. A
 * broadcast receiver, registered once per fragment, reacts to upload results.
 */
package mtx.andorid.mtxschool.homemanager.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.util.LogUtils;

import common.datasource.db.BaseEntityDao;
import common.exception.BaseException;
import common.requset.clz.ClassRequestCallback;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.util.SpUtil;
import common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mtx.andorid.R;
import mtx.andorid.mtxschool.MainActivity;
import mtx.andorid.mtxschool.classmanager.activity.RecipeWebActivity;
import mtx.andorid.mtxschool.homemanager.activity.LookUpActivity;
import mtx.andorid.mtxschool.homemanager.activity.MessageDetailActivity;
import mtx.andorid.mtxschool.homemanager.adapater.MessageDetailListAdapter;
import mtx.andorid.mtxschool.homemanager.entity.AppMultimediaMessage;
import mtx.andorid.mtxschool.homemanager.request.AppMultimediaMessageListRequest;
import mtx.andorid.mtxschool.homemanager.request.DeleteMessageRequest;
import mtx.andorid.mtxschool.homemanager.request.FavoriteMessageRequest;
import mtx.andorid.mtxschool.homemanager.request.PraiseMessageRequest;
import mtx.andorid.mtxschool.homemanager.request.UnFavoriteMessageRequest;
import mtx.andorid.mtxschool.homemanager.request.UnPraiseMessageRequest;
import mtx.andorid.mtxschool.homemanager.request.UnreadInfoRequest;
import mtx.andorid.mtxschool.homemanager.view.viewholder.MessageDetailViewHolder;
import mtx.andorid.mtxschool.homemanager.view.viewholder.MessageQuestionViewHolder;
import mtx.andorid.mtxschool.notificationmanager.activity.InfoListActivity;
import mtx.andorid.mtxschool.usermanager.datasource.UserInfoSharePreference;
import mtx.andorid.mtxschool.util.SocialUtil;
import mtx.andorid.mtxschool.weight.ActionBarWeight;

/**
 * Acts as the list's refresh listener, the item view holders' action listener and the action bar's
 * click listener, so every user action in the feed ends up in this class.
 */
public class MessageFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, MessageDetailViewHolder.MessageDetailViewListener, ActionBarWeight.ActionBarClickListener {

    private PullToRefreshListView listView;

    /**
     * Handed to the adapter when it is built; after that, every change to the shown messages goes
     * through adapter methods, never through this list directly.
     */
    private List<AppMultimediaMessage> appMultimediaMessages = new ArrayList<>();

    private MessageDetailListAdapter adapter;

    private ActionBarWeight actionBar;

    private ProgressBar progressBar;

    /**
     * Set only by the last-item listener and cleared by each outcome of loadMessageListCallback;
     * both pull handlers ignore their pull while it is set.
     */
    private boolean isLoading;

    private AppMultimediaMessageListRequest<List<AppMultimediaMessage>> appMultimediaMessageListRequest;

    /**
     * Values of requestStatus: they decide whether requestSucceed replaces or appends, and whether
     * onFailure falls back to the database.
     */
    private static final int REQUEST_PULL_DOWN_REFRESH = 1;
    private static final int REQUEST_PULL_UP_LOADING = 2;

    /**
     * Starts as pull-down, so the automatic first refresh started in onCreateView is handled as a
     * full replacement.
     */
    private int requestStatus = REQUEST_PULL_DOWN_REFRESH;

    /**
     * Created once with pageSize 20 and pageNo 1 and reused for every list request. lastMessageId
     * is added for page loads and removed for pull-down refreshes.
     */
    private MapRequestData requestData;

    /**
     * Loaded from shared preferences on the first view creation, then set to the current time
     * after each successful pull-down refresh.
     */
    private long lastRefreshTimestamp;

    /**
     * Id of the adapter's last message when a page was requested, or Long.MAX_VALUE when the
     * adapter was empty, so the cache query messageId < lastMessageId then matches every row.
     */
    private long lastMessageId;

    /**
     * Opens the viewers screen for the tapped message, identified only by its messageId extra.
     */
    public void viewedCountClick(final MessageDetailViewHolder viewHolder, final AppMultimediaMessage currentMsg) {
        Intent intent = new Intent(getActivity(), LookUpActivity.class);
        intent.putExtra("messageId", currentMsg.getMessageId());
        getActivity().startActivity(intent);
    }

    /**
     * The question view's title carries a map in its tag; its url and type become the extras of
     * the web screen. Type INFO gives the title 咨询, QUESTIONNAIRE gives 问卷调查, and any other value,
     * including an absent one that String.valueOf turns into "null", keeps 其他.
     */
    public void onQuestionClick(final MessageQuestionViewHolder viewHolder, AppMultimediaMessage currentMsg) {
        Map holderMap = (Map)viewHolder.questionTitle.getTag();
        LogUtils.e("url is : " + holderMap.get("url"));
        String url = String.valueOf(holderMap.get("url"));
        if(!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(getActivity(), RecipeWebActivity.class);
            intent.putExtra("url", url);
            String title = "其他";
            switch (String.valueOf(holderMap.get("type"))) {
                case "INFO":
                    title = "咨询";
                    break;
                case "QUESTIONNAIRE":
                    title = "问卷调查";
                    break;
                default:
                    break;
            }
            intent.putExtra("title", title);
            startActivity(intent);
        }
    }

    /**
     * Recomputed on every scroll event; the last-item listener loads a page only while this is
     * true.
     */
    private boolean isLastVisible = false;

    public void initListView(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.drop_down_list_view);

        listView.setOnRefreshListener(this);

        // Loads the next page when the last row shows, unless a refresh is running or a load is in
        // flight. isLoading is set before posting so repeated last-item callbacks during the
        // request do not start more loads.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if(!listView.isRefreshing() && isLastVisible && !isLoading) {
                    requestStatus = REQUEST_PULL_UP_LOADING;
                    isLoading = true;
                    AppMultimediaMessage lastMessage = adapter.getLast();
                    // With an empty adapter, Long.MAX_VALUE stands for "older than everything".
                    if(lastMessage == null) {
                        lastMessageId = Long.MAX_VALUE;
                    } else {
                        lastMessageId = adapter.getLast().getMessageId();
                    }

                    // Overwrites the shared request map's cursor, so the same map now asks for the
                    // page after this id.
                    requestData.add("lastMessageId", lastMessageId);
                    appMultimediaMessageListRequest = new AppMultimediaMessageListRequest<>(loadMessageListCallback, requestData);
                    appMultimediaMessageListRequest.doPost();
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 20 adapter rows, a last visible position of 18 gives 18 < 19, so
                // false; at position 19 the test fails, so true.
                if(listView.getRefreshableView().getLastVisiblePosition() < adapter.getCount() - 1) {
                    isLastVisible = false;
                } else {
                    isLastVisible = true;
                }
            }
        });

        // Built after the listeners are set, which is fine because the listeners read the adapter
        // field only when they fire.
        adapter = new MessageDetailListAdapter(getActivity(), appMultimediaMessages, this);

        listView.setAdapter(adapter);

        // Full-size placeholder image shown by the list whenever the adapter has no rows.
        ImageView emptyView = new ImageView(getActivity());
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setImageDrawable(getResources().getDrawable(R.drawable.empty_list_cover4));
        emptyView.setBackgroundColor(getResources().getColor(R.color.milk_white));
        listView.setEmptyView(emptyView);

        // BOTH turns on pulling from either end, which routes to onPullDownToRefresh and
        // onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setPullToRefreshOverScrollEnabled(true);
    }

    private void initActionBar(View view) {
        actionBar = (ActionBarWeight) view.findViewById(R.id.action_bar);
        actionBar.setActionBarListener(this);
    }

    private UnreadInfoRequest<String> unreadInfoRequest;

    private ClassRequestCallback<String> unreadCallback;

    /**
     * Asks the server whether unread notifications exist and toggles the action bar dot. The dot
     * is shown only when both code and devMsg equal SUCCESS; any other answer hides it. A new
     * callback and request are built on each call.
     */
    private void requestUnread() {
        unreadCallback = new ClassRequestCallback<String>() {
            @Override
            public TypeToken<String> getTypeToken() {
                return new TypeToken<String>(){};
            }

            @Override
            public void onSuccess(ResponseData<String> result) {
                if("SUCCESS".equals(result.getCode()) && "SUCCESS".equals(result.getDevMsg())) {
                    actionBar.setUnreadPoint(true);
                } else {
                    actionBar.setUnreadPoint(false);
                }
            }
        };

        MapRequestData unreadRequestData = new MapRequestData();

        unreadInfoRequest = new UnreadInfoRequest<>(unreadCallback, unreadRequestData);

        unreadInfoRequest.doPost();
    }

    /**
     * Instance flag: when the view is created again for the same fragment, the setup below is
     * skipped, and the existing requestData and loaded list are kept.
     */
    private boolean initReq;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Redraws the rows already held by the adapter, so a view recreated after initReq was set
        // shows them without a new request.
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        initListView(view);
        initActionBar(view);
        // Registers at most once per fragment; onDestroy undoes it.
        initReceiver();
        if(!initReq) {
            requestData = new MapRequestData();

            requestData.add("pageSize", "20");

            requestData.add("pageNo", "1");
            LogUtils.e("execute one times");

            lastRefreshTimestamp = SpUtil.getSharePreference(getActivity()).getLong("lastRefreshTimestamp", 0);
            initReq = true;
            // Shows the refresh header and, through the list's refresh listener, starts the first
            // pull-down request.
            listView.setRefreshing(true);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks unread notifications every time the fragment returns to the foreground.
        requestUnread();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration made by initReceiver.
        unRegisterReceiver();
    }

    /**
     * Puts a message at the top of the list only; nothing is written to the database here.
     */
    public void addNewMessage(AppMultimediaMessage newMessage) {
        adapter.addHead(newMessage);
    }

    @Override
    public void onLeftClick(View v) {

    }

    @Override
    public void onCenterClick(View v) {
        // Queues the scroll on the list's message queue instead of running it inside the click.
        listView.post(scrollToHead);
    }

    @Override
    public void onRightClick(View v) {
        // Opens the notification list, the target of the unread dot.
        Intent intent = new Intent(getActivity(), InfoListActivity.class);
        startActivity(intent);
    }

    private Runnable scrollToHead = new Runnable() {
        @Override
        public void run() {
            listView.getRefreshableView().setSelection(0);
        }
    };

    /**
     * Shared by pull-down, pull-up and last-item requests. Each outcome reads requestStatus when
     * the response arrives, so it follows whichever trigger posted last.
     */
    private ClassRequestCallback<List<AppMultimediaMessage>> loadMessageListCallback
            = new ClassRequestCallback<List<AppMultimediaMessage>>() {
        @Override
        public void onStart() {
            startRequest();
        }

        @Override
        public void onSuccess(ResponseData<List<AppMultimediaMessage>> result) {
            // Only a SUCCESS code changes the list and cache. Any other code shows the server's
            // user message and just ends the refresh animation. Either way, isLoading is cleared.
            if("SUCCESS".equals(result.getCode())) {
                List<AppMultimediaMessage> messageList = result.getData();
                requestSucceed(messageList);
                listView.onRefreshComplete();
            } else {
                ToastUtil.show(result.getUsrMsg());
                listView.onRefreshComplete();
            }
            isLoading = false;
        }

        @Override
        public void onFailure(int code, BaseException error, String msg) {
            // Only a failed pull-down falls back to the cache; a failed page load just resets the
            // list state below.
            if(requestStatus == REQUEST_PULL_DOWN_REFRESH) {
                //加载数据库数据
                AppMultimediaMessage lastMessage = adapter.getLast();
                if(lastMessage == null) {
                    lastMessageId = Long.MAX_VALUE;
                } else {
                    lastMessageId = adapter.getLast().getMessageId();
                }
                // Up to 20 cached rows older than the last shown message, newest first (orderBy
                // with true is descending). Example: with an empty adapter the bound is
                // Long.MAX_VALUE, so the 20 highest cached ids are appended.
                Selector selector = Selector.from(AppMultimediaMessage.class);
                selector.where("messageId", "<", lastMessageId);
                selector.orderBy("messageId", true);
                selector.limit(20);

                Long userId = UserInfoSharePreference.getInstance().getUserIdInSP();

                // Long.MIN_VALUE means no user id is stored, and without it there is no per-user
                // database to read.
                if(userId != Long.MIN_VALUE) {
                    BaseEntityDao baseEntityDao = BaseEntityDao.getInstance(userId+"");

                    List<AppMultimediaMessage> loadMoreAppList =
                            baseEntityDao.getAll(selector);

                    if (loadMoreAppList != null) {
                        adapter.addAll(loadMoreAppList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            listView.onRefreshComplete();
            // Restores pulling from both ends after every failure.
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            isLoading = false;
        }

        @Override
        public void onCancelled() {
            // A cancelled request stops the header and resets the mode and the load flag, as a
            // failure does, but without the cache fallback.
            listView.stopRefreshing();
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            isLoading = false;
        }

        @Override
        public TypeToken<List<AppMultimediaMessage>> getTypeToken() {
            return new TypeToken<List<AppMultimediaMessage>>(){};
        }
    };

    // Called when a list request starts; no request state needs handling yet.
    private void startRequest() {
        switch (requestStatus) {
            default:
                break;
        }
    }

    /**
     * Merges a successful page into the adapter and the per-user cache. A null list counts as
     * empty. The code treats element 0 as the highest id and the last element as the lowest, and
     * 20 is a full page, matching pageSize.
     */
    private void requestSucceed(List<AppMultimediaMessage> messageList) {
        if(messageList == null) {
            messageList = new ArrayList<>();
        }

        UserInfoSharePreference userInfoSharePreference = UserInfoSharePreference.getInstance();

        BaseEntityDao baseEntityDao = BaseEntityDao.getInstance(userInfoSharePreference.getUserIdInSP() + "");

        switch (requestStatus) {
            case REQUEST_PULL_DOWN_REFRESH:

                // Pull-down replaces everything shown with the newest page.
                adapter.clear();
                adapter.addAll(messageList);
                adapter.notifyDataSetChanged();
                lastRefreshTimestamp = System.currentTimeMillis();

                // A short page is the whole feed, so the cache is wiped and rewritten. A full page
                // (ids 120..101, say) deletes cached ids >= 101 and reinserts the page, while
                // older cached rows (<= 100) stay for later fallback loads.
                if(messageList.size() < 20) {
                    //删除数据全部数据
                    baseEntityDao.deleteAll(AppMultimediaMessage.class);
                    //插入数据
                    baseEntityDao.insertOrUpdateAll(messageList);
                } else {
                    //删除最后一条数据以前的数据
                    baseEntityDao.delete(AppMultimediaMessage.class, WhereBuilder
                            .b("messageId", ">=", messageList.get(messageList.size() - 1).getMessageId()));
                    //插入数据
                    baseEntityDao.insertOrUpdateAll(messageList);
                }

                break;

            case REQUEST_PULL_UP_LOADING:
                // Pull-up appends the page after the rows already shown.
                adapter.addAll(messageList);
                adapter.notifyDataSetChanged();

                //处理数据库

                //小于20条数据，无后继。
                if(messageList.size() < 20) {

                    // A short page means there is nothing after it. Empty page: the adapter's last
                    // row is still the previous last, so rows below its id are deleted; with no
                    // rows at all the bound stays 0. Non-empty page (ids 45, 40, 33): cached ids
                    // <= 45 are deleted, then the three are reinserted.
                    long deleteUpToId = 0;
                    if(messageList.size() == 0) {
                        if(adapter.getLast() != null) {
                            deleteUpToId = adapter.getLast().getMessageId() - 1;
                        }
                    } else{
                        deleteUpToId = messageList.get(0).getMessageId();
                    }

                    //删除第一条数据以前的所有数据
                    baseEntityDao.delete(AppMultimediaMessage.class, WhereBuilder
                            .b("messageId", "<=", deleteUpToId));

                    //插入数据
                    baseEntityDao.insertOrUpdateAll(messageList);
                } else {
                    //删除这期数据和前期数据所表示的空数据。
                    baseEntityDao.delete(AppMultimediaMessage.class, WhereBuilder
                            .b("messageId", "<=", messageList.get(0).getMessageId())
                            .and("messageId", ">=", messageList.get(messageList.size() - 1).getMessageId()));

                    //插入数据
                    baseEntityDao.insertOrUpdateAll(messageList);
                }

                // Ends the load animation here as well as in onSuccess, and restores both pull
                // directions.
                listView.onRefreshComplete();
                listView.setMode(PullToRefreshBase.Mode.BOTH);

                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull is ignored while a last-item load is in flight. Removing lastMessageId makes the
        // shared request ask for the newest page again.
        if(!isLoading) {
            requestStatus = REQUEST_PULL_DOWN_REFRESH;
            requestData.remove("lastMessageId");
            appMultimediaMessageListRequest = new AppMultimediaMessageListRequest<>(loadMessageListCallback, requestData);
            appMultimediaMessageListRequest.doPost();
            LogUtils.e("REQUEST_PULL_DOWN_REFRESH");
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Same cursor logic as the last-item listener, started by pulling up instead.
        // Long.MAX_VALUE is used when nothing is shown yet.
        if(!isLoading) {
            requestStatus = REQUEST_PULL_UP_LOADING;
            AppMultimediaMessage lastMessage = adapter.getLast();
            if(lastMessage == null) {
                lastMessageId = Long.MAX_VALUE;
            } else {
                lastMessageId = adapter.getLast().getMessageId();
            }
            requestData.add("lastMessageId", lastMessageId);
            appMultimediaMessageListRequest = new AppMultimediaMessageListRequest<>(loadMessageListCallback, requestData);
            appMultimediaMessageListRequest.doPost();
            LogUtils.e("REQUEST_PULL_UP_LOADING");
        }
    }

    /**
     * Request code for the detail screen; onActivityResult acts only on results that carry it.
     */
    public static final int REQUEST_DETAIL_CODE = 9;

    @Override
    public void itemClick(final MessageDetailViewHolder viewHolder, final AppMultimediaMessage currentMsg) {
        Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("currentMsg", currentMsg);
        // initStatus 1 marks an opening from a row tap; commentClick sends 2 and expects no result
        // back.
        bundle.putInt("initStatus", 1);
        bundle.putSerializable("backClass", MainActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_DETAIL_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 1 returns an edited message that replaces its row; result 2 returns a deleted
        // message that is removed. Other result codes are ignored.
        if(requestCode == REQUEST_DETAIL_CODE) {
            if(resultCode == 1) {
                AppMultimediaMessage appMultimediaMessage = (AppMultimediaMessage) data.getSerializableExtra("resultMsg");
                if(appMultimediaMessage != null) {
                    adapter.replace(appMultimediaMessage);
                }
                LogUtils.e(appMultimediaMessage + "");
            } else if(resultCode == 2) {
                AppMultimediaMessage appMultimediaMessage = (AppMultimediaMessage) data.getSerializableExtra("resultMsg");
                if(appMultimediaMessage != null) {
                    adapter.remove(appMultimediaMessage);
                }
            }
        }
    }

    private boolean isPraising = false;

    private PraiseMessageRequest<Object> praiseMessageRequest;

    private UnPraiseMessageRequest<Void> unPraiseMessageRequest;

    private ClassRequestCallback<Object> praiseCallback;

    private ClassRequestCallback<Void> unPraiseCallback;

    @Override
    public void likeClick(final MessageDetailViewHolder holder, final AppMultimediaMessage currentMsg) {

        // Toggles on the message's current like state; each branch updates the icon, flag and
        // count only on a SUCCESS code.
        if(currentMsg.isLike()) {
            unPraiseCallback = new ClassRequestCallback<Void>() {
                @Override
                public TypeToken<Void> getTypeToken() {
                    return new TypeToken<Void>(){};
                }

                @Override
                public void onSuccess(ResponseData<Void> result) {
                    if("SUCCESS".equals(result.getCode())) {
                        holder.somePraiseIcon.setImageResource(R.drawable.un_some_praise_image_2x);
                        currentMsg.setIsLike(false);
                        // The count never goes below zero, and a count of zero shows as blank
                        // text; for example, 1 becomes 0 and the label empties.
                        if(currentMsg.getLikeCount() != 0) {
                            currentMsg.setLikeCount(currentMsg.getLikeCount() - 1);
                        }
                        holder.somePraiseText.setText(currentMsg.getLikeCount() == 0 ? "" : "" + currentMsg.getLikeCount());
                    }
                    // Re-enabled on any answer, so the lock set at the end of likeClick lasts only
                    // for the request.
                    holder.somePraiseLinear.setClickable(true);
                }

                @Override
                public void onFailure(int code, BaseException error, String msg) {
                    super.onFailure(code, error, msg);
                    holder.somePraiseLinear.setClickable(true);
                }
            };
            MapRequestData mapRequestData = new MapRequestData();
            mapRequestData.add("messageId", currentMsg.getMessageId());
            unPraiseMessageRequest = new UnPraiseMessageRequest<>(unPraiseCallback, mapRequestData);
            unPraiseMessageRequest.doPost();
        } else {
            praiseCallback = new ClassRequestCallback<Object>() {
                @Override
                public TypeToken<Object> getTypeToken() {
                    return new TypeToken<Object>(){};
                }

                @Override
                public void onSuccess(ResponseData<Object> result) {
                    if("SUCCESS".equals(result.getCode())) {
                        holder.somePraiseIcon.setImageResource(R.drawable.some_praise_image_2x);
                        currentMsg.setIsLike(true);
                        currentMsg.setLikeCount(currentMsg.getLikeCount() + 1);
                        holder.somePraiseText.setText(currentMsg.getLikeCount() == 0 ? "" : "" + currentMsg.getLikeCount());
                    }
                    holder.somePraiseLinear.setClickable(true);
                }

                @Override
                public void onFailure(int code, BaseException error, String msg) {
                    super.onFailure(code, error, msg);
                    holder.somePraiseLinear.setClickable(true);
                }
            };

            UserInfoSharePreference sharePreference = UserInfoSharePreference.getInstance();

            MapRequestData mapRequestData = new MapRequestData();
            mapRequestData.add("messageId", currentMsg.getMessageId());
            mapRequestData.add("notificationCreatorName", sharePreference.getUserInfoInSP().getNickName());
            mapRequestData.add("notificationCreatorId", sharePreference.getUserIdInSP());
            // For a local message, the notification goes to the current user; otherwise it goes to
            // the message's creator.
            if(currentMsg.isLocal()) {
                mapRequestData.add("sendToUserId", sharePreference.getUserIdInSP());
                mapRequestData.add("sendToUserName", sharePreference.getUserInfoInSP().getNickName());
            } else {
                mapRequestData.add("sendToUserId", currentMsg.getCreatedBy());
                mapRequestData.add("sendToUserName", currentMsg.getCreatedByName());
            }
            praiseMessageRequest = new PraiseMessageRequest<>(praiseCallback, mapRequestData);
            praiseMessageRequest.doPost();
        }
        // Blocks further taps on the like area until one of the callbacks above re-enables it.
        holder.somePraiseLinear.setClickable(false);
    }

    private FavoriteMessageRequest<Object> favoriteMessageRequest;

    private UnFavoriteMessageRequest<Void> unFavoriteMessageRequest;

    private ClassRequestCallback<Object> favoriteCallback;

    private ClassRequestCallback<Void> unFavoriteCallback;

    @Override
    public void favoriteClick(final MessageDetailViewHolder holder, final AppMultimediaMessage currentMsg) {

        // Toggles favorite state with no click lock. With no onFailure override, a failed request
        // leaves the icon and flag as they were.
        if(currentMsg.isFavorite()) {
            unFavoriteCallback = new ClassRequestCallback<Void>() {
                @Override
                public TypeToken<Void> getTypeToken() {
                    return new TypeToken<Void>(){};
                }

                @Override
                public void onSuccess(ResponseData<Void> result) {
                    if("SUCCESS".equals(result.getCode())) {
                        holder.collectionIcon.setImageResource(R.drawable.un_favourite_image_2x);
                        currentMsg.setIsFavorite(false);
                    }
                }
            };

            MapRequestData mapRequestData = new MapRequestData();
            mapRequestData.add("messageId", currentMsg.getMessageId());
            unFavoriteMessageRequest = new UnFavoriteMessageRequest<>(unFavoriteCallback, mapRequestData);
            unFavoriteMessageRequest.doPost();
        } else {
            favoriteCallback = new ClassRequestCallback<Object>() {
                @Override
                public TypeToken<Object> getTypeToken() {
                    return new TypeToken<Object>(){};
                }

                @Override
                public void onSuccess(ResponseData<Object> result) {
                    if("SUCCESS".equals(result.getCode())) {
                        holder.collectionIcon.setImageResource(R.drawable.favourite_image_2x);
                        currentMsg.setIsFavorite(true);
                    }
                }
            };

            MapRequestData mapRequestData = new MapRequestData();
            mapRequestData.add("messageId", currentMsg.getMessageId());
            favoriteMessageRequest = new FavoriteMessageRequest<>(favoriteCallback, mapRequestData);
            favoriteMessageRequest.doPost();
        }
    }

    @Override
    public void commentClick(MessageDetailViewHolder viewHolder, final AppMultimediaMessage currentMsg) {
        Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("currentMsg", currentMsg);
        // Opens the same detail screen with initStatus 2 and no result, so changes made there are
        // not reflected back here.
        bundle.putInt("initStatus", 2);
        bundle.putSerializable("backClass", MainActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void sendOtherClick(final MessageDetailViewHolder viewHolder, final AppMultimediaMessage currentMsg) {
        // Hands the whole message to the platform share flow.
        SocialUtil.ActionSendShare(getActivity(), currentMsg);
    }

    private DeleteMessageRequest<Void> deleteMessageRequest;

    private ClassRequestCallback<Void> deleteCallback;

    @Override
    public void deleteMsgClick(MessageDetailViewHolder viewHolder, final AppMultimediaMessage currentMsg) {
        // On SUCCESS the row is removed from the adapter and from the user's cache, and the
        // server's message is shown. On a non-success code only the message is shown. On failure
        // the default handling runs and a network error toast follows.
        deleteCallback = new ClassRequestCallback<Void>() {
            @Override
            public TypeToken<Void> getTypeToken() {
                return new TypeToken<Void>(){};
            }

            @Override
            public void onSuccess(ResponseData<Void> result) {
                if("SUCCESS".equals(result.getCode())) {
                    adapter.remove(currentMsg);
                    long userId = UserInfoSharePreference.getInstance().getUserIdInSP();
                    BaseEntityDao baseDao = BaseEntityDao.getInstance(userId + "");
                    baseDao.delete(currentMsg);
                    ToastUtil.show(result.getUsrMsg());
                } else {
                    ToastUtil.show(result.getUsrMsg());
                }
            }

            @Override
            public void onFailure(int code, BaseException error, String msg) {
                super.onFailure(code, error, msg);
                ToastUtil.showNetWorkError();
            }
        };
        MapRequestData mapRequestData = new MapRequestData();
        mapRequestData.add("messageId", currentMsg.getMessageId());
        deleteMessageRequest = new DeleteMessageRequest<>(deleteCallback, mapRequestData);
        deleteMessageRequest.doPost();
    }

    /**
     * picture.uploaded with a message replaces the matching row. picture.uploaded without one
     * starts a refresh and shows a non-cancelable dialog saying the upload failed.
     * headImage.uploaded just starts a refresh.
     */
    private class OnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "mtx.school.action.picture.uploaded":
                    AppMultimediaMessage newMessage = (AppMultimediaMessage)intent.getSerializableExtra("newMessage");
                    if(newMessage != null) {
                        adapter.replace(newMessage);
                    } else {
                        listView.setRefreshing(true);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setTitle("动态发布提示");
                        builder.setMessage("抱歉,图片上传失败,请重新发布动态。");
                        builder.setPositiveButton("我知道了", null);
                        builder.show();
                    }
                    break;
                case "mtx.school.action.headImage.uploaded":
                    listView.setRefreshing(true);
                    break;
            }
        }
    }

    private OnReceiver onReceiver;

    private void initReceiver() {
        // One receiver for the fragment's life: a view made again keeps the one registered.
        if(onReceiver != null) {
            return;
        }
        // Listens for both upload actions on the host activity, so broadcasts arrive whether or
        // not the view exists.
        onReceiver = new OnReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("mtx.school.action.picture.uploaded");
        filter.addAction("mtx.school.action.headImage.uploaded");
        getActivity().registerReceiver(onReceiver, filter);
    }

    /**
     * Clearing the field lets a later initReceiver call register again.
     */
    private void unRegisterReceiver() {
        getActivity().unregisterReceiver(onReceiver);
        onReceiver = null;
    }

}
