/*
 * Shows one message at the top of a list whose rows are either its comments or its likers, and
 * lets the user comment, reply, delete their own comments, like, favorite, share or delete the
 * message. onCreate reads the extras, moves the declared header into the ListView, draws the
 * message it was given and then asks the server for the full one. showMessage redraws everything
 * from currentMsg and runs again when that answer arrives. Each server call goes through a
 * ClassRequestCallback whose success path updates currentMsg, the adapters and the counters
 * together. Every exit goes through leave, which hands currentMsg back to the caller.
 */
package mtx.andorid.mtxschool.homemanager.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import common.datasource.db.BaseEntityDao;
import common.exception.BaseException;
import common.requset.clz.ClassRequestCallback;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.ui.activity.BaseActivity;
import common.util.ToastUtil;

import java.util.List;
import java.util.Map;

import mtx.andorid.R;
import mtx.andorid.mtxschool.classmanager.activity.RecipeWebActivity;
import mtx.andorid.mtxschool.homemanager.adapater.CommentListAdapter;
import mtx.andorid.mtxschool.homemanager.adapater.LikeListAdapter;
import mtx.andorid.mtxschool.homemanager.entity.AppComment;
import mtx.andorid.mtxschool.homemanager.entity.AppLike;
import mtx.andorid.mtxschool.homemanager.entity.AppMultimediaMessage;
import mtx.andorid.mtxschool.homemanager.request.CommentMessageRequest;
import mtx.andorid.mtxschool.homemanager.request.DelCommentMessageRequest;
import mtx.andorid.mtxschool.homemanager.request.DeleteMessageRequest;
import mtx.andorid.mtxschool.homemanager.request.FavoriteMessageRequest;
import mtx.andorid.mtxschool.homemanager.request.MessageDetailRequest;
import mtx.andorid.mtxschool.homemanager.request.PraiseMessageRequest;
import mtx.andorid.mtxschool.homemanager.request.UnFavoriteMessageRequest;
import mtx.andorid.mtxschool.homemanager.request.UnPraiseMessageRequest;
import mtx.andorid.mtxschool.homemanager.view.viewholder.MessageDetailViewHolder;
import mtx.andorid.mtxschool.homemanager.view.viewholder.MessageQuestionViewHolder;
import mtx.andorid.mtxschool.usermanager.datasource.UserInfoSharePreference;
import mtx.andorid.mtxschool.usermanager.entity.AppUser;
import mtx.andorid.mtxschool.util.SocialUtil;
import mtx.andorid.mtxschool.weight.ActionBarWeight;

/**
 * 消息详情: one message with its comments and likes.
 * <p>
 * Extras: "currentMsg" (AppMultimediaMessage, full or only id/avatar/content), "initStatus" (1 =
 * plain open, 2 = open with the comment box focused), "backClass" (Class, may be null: started when
 * this screen is the task root on leaving).
 * <p>
 * Result: 1 with "resultMsg" (the message as now shown) on leaving, 2 with "resultMsg" after the
 * message was deleted.
 */
public class MessageDetailActivity extends BaseActivity implements MessageDetailViewHolder.MessageDetailViewListener,
        ActionBarWeight.ActionBarClickListener {

    /**
     * Keys read from the starting intent and written into the result; a caller must use the same
     * strings.
     */
    private static final String EXTRA_CURRENT_MSG = "currentMsg";
    private static final String EXTRA_INIT_STATUS = "initStatus";
    private static final String EXTRA_BACK_CLASS = "backClass";
    private static final String EXTRA_RESULT_MSG = "resultMsg";

    /**
     * NORMAL is the default, so an intent without the extra opens with the keyboard hidden.
     */
    private static final int INIT_STATUS_NORMAL = 1;
    private static final int INIT_STATUS_COMMENT = 2;

    /**
     * Passed to setResult by leave: BACK from the title bar or the back key, DELETED after the
     * message was deleted on the server.
     */
    private static final int RESULT_CODE_BACK = 1;
    private static final int RESULT_CODE_DELETED = 2;

    /**
     * showMessage compares getMessageType() against this to choose the questionnaire layout. Any
     * other type, null included, gets the detail layout, because equals is called on the constant.
     */
    private static final String MESSAGE_TYPE_QUESTIONNAIRE = "QUESTIONNAIRE";

    @ViewInject(R.id.action_bar)
    private ActionBarWeight actionBar;
    @ViewInject(R.id.message_detail_list)
    private ListView listView;
    @ViewInject(R.id.message_detail_header)
    private LinearLayout headerView;
    @ViewInject(R.id.message_header_container)
    private FrameLayout messageContainer;
    @ViewInject(R.id.comment_tab)
    private TextView commentTab;
    @ViewInject(R.id.like_tab)
    private TextView likeTab;
    @ViewInject(R.id.comment_tab_line)
    private View commentTabLine;
    @ViewInject(R.id.like_tab_line)
    private View likeTabLine;
    @ViewInject(R.id.comment_input)
    private EditText commentInput;
    @ViewInject(R.id.comment_send_btn)
    private Button sendButton;

    /**
     * The message shown; replaced by the full one once the detail request answers.
     */
    private AppMultimediaMessage currentMsg;
    /**
     * Set only when the extra holds a Class; otherwise it stays null and leave starts nothing.
     */
    private Class<?> backClass;

    /**
     * Holder of the header when it shows a dynamic/notice (null for a questionnaire).
     */
    private MessageDetailViewHolder messageHolder;

    /**
     * showMessage rebuilds both adapters over the current message's lists, and switchTab picks the
     * one the ListView shows. isCommentTab mirrors that choice and starts true, so comments show
     * first.
     */
    private CommentListAdapter commentAdapter;
    private LikeListAdapter likeAdapter;
    private boolean isCommentTab = true;

    /**
     * The user answered to, or 0 / null for a comment on the message itself.
     */
    private long replyToUserId;
    private String replyToUserName;

    /**
     * True while a comment request is in flight, and sendComment returns early while it is set.
     * The success, failure and cancel callbacks each clear it and enable the send button again.
     */
    private boolean isSending = false;

    /**
     * Kept in fields so each request outlives the method that posted it; onDestroy cancels
     * messageDetailRequest.
     */
    private MessageDetailRequest<List<AppMultimediaMessage>> messageDetailRequest;
    private CommentMessageRequest<List<AppComment>> commentMessageRequest;
    private DelCommentMessageRequest<Void> delCommentMessageRequest;
    private PraiseMessageRequest<Object> praiseMessageRequest;
    private UnPraiseMessageRequest<Void> unPraiseMessageRequest;
    private FavoriteMessageRequest<Object> favoriteMessageRequest;
    private UnFavoriteMessageRequest<Void> unFavoriteMessageRequest;
    private DeleteMessageRequest<Void> deleteMessageRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no extra, an empty message is used; its null id makes requestMessageDetail and
        // sendComment return without posting.
        currentMsg = (AppMultimediaMessage) intent.getSerializableExtra(EXTRA_CURRENT_MSG);
        if (currentMsg == null) {
            currentMsg = new AppMultimediaMessage();
        }
        int initStatus = intent.getIntExtra(EXTRA_INIT_STATUS, INIT_STATUS_NORMAL);
        // instanceof is false for null, so a missing extra leaves backClass null.
        Object back = intent.getSerializableExtra(EXTRA_BACK_CLASS);
        if (back instanceof Class) {
            backClass = (Class<?>) back;
        }
        // The window shrinks for the keyboard so the comment box stays above it; with initStatus 2
        // the keyboard comes up at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | (initStatus == INIT_STATUS_COMMENT
                ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN));
        setContentView(R.layout.activity_message_detail);
        // Fills the @ViewInject fields. They are null until this call, so nothing that reads a
        // view may run before it.
        ViewUtils.inject(this);

        actionBar.setActionBarListener(this);
        // The header is put into the list before showMessage sets an adapter, because older
        // Android versions require addHeaderView before setAdapter.
        initListView();
        initBottomBar();
        showMessage();

        // Together with SOFT_INPUT_STATE_VISIBLE, this focus puts the keyboard on the comment box
        // at once.
        if (initStatus == INIT_STATUS_COMMENT) {
            commentInput.requestFocus();
        }
        // Runs after the first draw from the message that was passed in, so the screen shows
        // something while the full message loads.
        requestMessageDetail();
    }

    /**
     * The header (message + tab bar) is declared in the layout and moved into the list here, so it
     * scrolls with the comments.
     */
    private void initListView() {
        // A view may have only one parent, so the header is detached from its place in the layout
        // first; addHeaderView would throw otherwise.
        ViewGroup parent = (ViewGroup) headerView.getParent();
        if (parent != null) {
            parent.removeView(headerView);
        }
        // ListView rows need AbsListView.LayoutParams; the params from the layout belong to the
        // old parent.
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        headerView.setVisibility(View.VISIBLE);
        // Passing false makes the header unselectable, so taps on it do not reach the item click
        // listener as a row.
        listView.addHeaderView(headerView, null, false);

        commentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(true);
            }
        });
        likeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header rows: with one header, comment k sits at position
                // k+1. The range check sends taps on the header, on non-comment rows or on the
                // likers tab to hideKeyboard alone.
                int index = position - listView.getHeaderViewsCount();
                if (!isCommentTab || index < 0 || index >= commentAdapter.getCount()) {
                    hideKeyboard();
                    return;
                }
                AppComment comment = commentAdapter.getItem(index);
                // A tap on a comment makes the next send a reply to that comment's author.
                setReplyTarget(comment.getCommentUserId(), comment.getCommentUserName());
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - listView.getHeaderViewsCount();
                // Returning false leaves the long press unconsumed, so nothing happens on the
                // likers tab or outside the comment rows.
                if (!isCommentTab || index < 0 || index >= commentAdapter.getCount()) {
                    return false;
                }
                AppComment comment = commentAdapter.getItem(index);
                // Only the current user's own comments offer deletion; the id comes from the
                // stored login.
                if (comment.getCommentUserId() != getOwnUserId()) {
                    return false;
                }
                confirmDeleteComment(comment, index);
                return true;
            }
        });
    }

    private void initBottomBar() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
    }

    /**
     * (Re)draws the header and both lists from currentMsg.
     */
    private void showMessage() {
        // The header content is built anew on each call, so the old holder is dropped first.
        // messageHolder stays null for a questionnaire, and updateCounts checks for that.
        messageContainer.removeAllViews();
        messageHolder = null;
        LayoutInflater inflater = LayoutInflater.from(this);
        if (MESSAGE_TYPE_QUESTIONNAIRE.equals(currentMsg.getMessageType())) {
            View questionView = inflater.inflate(R.layout.question_list_item, messageContainer, false);
            messageContainer.addView(questionView);
            new MessageQuestionViewHolder(this, questionView, this).initViewHolder(currentMsg);
        } else {
            View detailView = inflater.inflate(R.layout.message_detail_view, messageContainer, false);
            messageContainer.addView(detailView);
            messageHolder = new MessageDetailViewHolder(this, detailView, this);
            messageHolder.initCommonView(currentMsg, true);
        }

        // The adapters are rebuilt on every redraw, so they always show the lists of the message
        // object currentMsg now holds.
        commentAdapter = new CommentListAdapter(this, currentMsg.getCommentList());
        likeAdapter = new LikeListAdapter(this, currentMsg.getLikerList());
        // Applies again the tab the user was on; this also sets the adapter and refreshes the
        // counts.
        switchTab(isCommentTab);
    }

    /**
     * Shows the comments (true) or the likers (false) under the message.
     */
    private void switchTab(boolean showComments) {
        isCommentTab = showComments;
        // Swapping the adapter keeps the header in place. The row listeners read isCommentTab to
        // know which adapter is showing.
        listView.setAdapter(showComments ? commentAdapter : likeAdapter);
        // The chosen tab gets the first color and a visible underline, and the other tab gets the
        // second color. INVISIBLE keeps the line's space, so the tabs do not shift.
        commentTab.setTextColor(showComments ? 0xFFFF8A00 : 0xFF666666);
        likeTab.setTextColor(showComments ? 0xFF666666 : 0xFFFF8A00);
        commentTabLine.setVisibility(showComments ? View.VISIBLE : View.INVISIBLE);
        likeTabLine.setVisibility(showComments ? View.INVISIBLE : View.VISIBLE);
        updateCounts();
    }

    /**
     * Writes the comment and like counts into the tab bar and the message's own counters.
     */
    private void updateCounts() {
        commentTab.setText("评论 " + currentMsg.getCommentCount());
        likeTab.setText("赞 " + currentMsg.getLikeCount());
        if (messageHolder != null) {
            // A zero count shows as empty text: 3 comments show "3", while 0 shows nothing.
            messageHolder.commentText.setText(currentMsg.getCommentCount() == 0 ? "" : currentMsg.getCommentCount() + "");
            messageHolder.somePraiseText.setText(currentMsg.getLikeCount() == 0 ? "" : currentMsg.getLikeCount() + "");
        }
    }

    /**
     * Fetches the full message (with comments and likers) by its id and redraws.
     */
    private void requestMessageDetail() {
        // Without an id there is nothing to fetch, and the passed-in message stays as shown.
        if (currentMsg.getMessageId() == null) {
            return;
        }
        ClassRequestCallback<List<AppMultimediaMessage>> callback = new ClassRequestCallback<List<AppMultimediaMessage>>() {
            @Override
            public TypeToken<List<AppMultimediaMessage>> getTypeToken() {
                return new TypeToken<List<AppMultimediaMessage>>() {
                };
            }

            @Override
            public void onSuccess(ResponseData<List<AppMultimediaMessage>> result) {
                // The answer can arrive after the screen began closing; the redraw is skipped
                // then.
                if (isFinishing()) {
                    return;
                }
                // currentMsg is replaced only on SUCCESS with a non-null first element. Any other
                // answer keeps the shown message and toasts the server's user message.
                if ("SUCCESS".equals(result.getCode()) && result.getData() != null && result.getData().size() > 0
                        && result.getData().get(0) != null) {
                    currentMsg = result.getData().get(0);
                    showMessage();
                } else {
                    ToastUtil.show(result.getUsrMsg());
                }
            }

            @Override
            public void onFailure(int code, BaseException error, String msg) {
                super.onFailure(code, error, msg);
                if (!isFinishing()) {
                    ToastUtil.showNetWorkError();
                }
            }
        };
        MapRequestData requestData = new MapRequestData();
        requestData.add("messageId", currentMsg.getMessageId());
        messageDetailRequest = new MessageDetailRequest<>(callback, requestData);
        messageDetailRequest.doPost();
    }

    //=============
    // 评论
    //=============

    private void setReplyTarget(long userId, String userName) {
        replyToUserId = userId;
        replyToUserName = userName;
        // A null name leaves a hint with just the prefix and the colon.
        commentInput.setHint("回复 " + (userName == null ? "" : userName) + ":");
        showKeyboard();
    }

    private void clearReplyTarget() {
        // Id 0 marks a comment on the message itself, and sendComment adds the commentToWho fields
        // only for a non-zero id.
        replyToUserId = 0;
        replyToUserName = null;
        commentInput.setHint("评论");
    }

    private void sendComment() {
        // trim() makes input of only whitespace count as empty.
        final String content = commentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show("请输入评论内容");
            return;
        }
        // This check comes after the empty check, so an empty box still shows its toast while a
        // send is running.
        if (isSending || currentMsg.getMessageId() == null) {
            return;
        }
        // The reply target is copied now because a tap or clearReplyTarget may change the fields
        // before the answer comes. The fallback comment must name the target the request was sent
        // with.
        final long toWhoId = replyToUserId;
        final String toWhoName = replyToUserName;
        ClassRequestCallback<List<AppComment>> callback = new ClassRequestCallback<List<AppComment>>() {
            @Override
            public TypeToken<List<AppComment>> getTypeToken() {
                return new TypeToken<List<AppComment>>() {
                };
            }

            @Override
            public void onSuccess(ResponseData<List<AppComment>> result) {
                // Reset before the code is checked, so an error answer also unlocks the button.
                isSending = false;
                sendButton.setEnabled(true);
                if ("SUCCESS".equals(result.getCode())) {
                    AppComment comment = null;
                    if (result.getData() != null && result.getData().size() > 0) {
                        comment = result.getData().get(0);
                    }
                    // A SUCCESS answer without a comment still shows one, built locally from the
                    // sent text and target.
                    if (comment == null) {
                        comment = buildLocalComment(content, toWhoId, toWhoName);
                    }
                    addComment(comment);
                    // Input, reply target and keyboard are reset only on success; on an error the
                    // typed text stays for another try.
                    commentInput.setText("");
                    clearReplyTarget();
                    hideKeyboard();
                } else {
                    ToastUtil.show(result.getUsrMsg());
                }
            }

            @Override
            public void onFailure(int code, BaseException error, String msg) {
                super.onFailure(code, error, msg);
                isSending = false;
                sendButton.setEnabled(true);
                ToastUtil.showNetWorkError();
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                isSending = false;
                sendButton.setEnabled(true);
            }
        };

        AppUser user = UserInfoSharePreference.getInstance().getUserInfoInSP();
        MapRequestData requestData = new MapRequestData();
        requestData.add("messageId", currentMsg.getMessageId());
        requestData.add("commentContent", content);
        if (toWhoId != 0) {
            requestData.add("commentToWhoId", toWhoId);
            requestData.add("commentToWhoName", toWhoName);
        }
        requestData.add("notificationCreatorId", user.getUserId());
        requestData.add("notificationCreatorName", user.getNickName());
        // When isLocal() is true, the current user is named as recipient; otherwise the message's
        // recorded creator is.
        if (currentMsg.isLocal()) {
            requestData.add("sendToUserId", user.getUserId());
            requestData.add("sendToUserName", user.getNickName());
        } else {
            requestData.add("sendToUserId", currentMsg.getCreatedBy());
            requestData.add("sendToUserName", currentMsg.getCreatedByName());
        }
        // Locked only after all checks have passed, so an early return never leaves the button
        // disabled.
        isSending = true;
        sendButton.setEnabled(false);
        commentMessageRequest = new CommentMessageRequest<>(callback, requestData);
        commentMessageRequest.doPost();
    }

    /**
     * The comment as the server would have stored it, for an answer without data.
     */
    private AppComment buildLocalComment(String content, long toWhoId, String toWhoName) {
        AppUser user = UserInfoSharePreference.getInstance().getUserInfoInSP();
        AppComment comment = new AppComment();
        comment.setCommentUserId(user.getUserId());
        comment.setCommentUserName(user.getNickName());
        comment.setCommmentUserResourceUuid(user.getHeadImgResourceUuid());
        comment.setCommentContent(content);
        // The time comes from the device clock, not the server.
        comment.setCommentTime(System.currentTimeMillis());
        comment.setCommentToWhoId(toWhoId);
        comment.setCommentToWhoName(toWhoName);
        if (currentMsg.getMessageId() != null) {
            comment.setMessageId(currentMsg.getMessageId());
        }
        return comment;
    }

    private void addComment(AppComment comment) {
        commentAdapter.add(comment);
        // The count is kept by hand beside the list, so the tabs and the header agree without a
        // new fetch.
        currentMsg.setCommentCount(currentMsg.getCommentCount() + 1);
        // A new comment always brings up the comments tab. switchTab already refreshes the counts,
        // so updateCounts runs only in the other branch.
        if (!isCommentTab) {
            switchTab(true);
        } else {
            updateCounts();
        }
        // Scrolls to the new last row: with one header and 5 comments, the position is 1 + 5 - 1 =
        // 5.
        listView.setSelection(listView.getHeaderViewsCount() + commentAdapter.getCount() - 1);
    }

    private void confirmDeleteComment(final AppComment comment, final int index) {
        new AlertDialog.Builder(this)
                .setMessage("确定删除这条评论吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteComment(comment, index);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void deleteComment(final AppComment comment, final int index) {
        ClassRequestCallback<Void> callback = new ClassRequestCallback<Void>() {
            @Override
            public TypeToken<Void> getTypeToken() {
                return new TypeToken<Void>() {
                };
            }

            @Override
            public void onSuccess(ResponseData<Void> result) {
                if ("SUCCESS".equals(result.getCode())) {
                    // The list may have changed meanwhile: remove this very comment.
                    int pos = index;
                    // Example: a long press took index 2, then the comment at 0 was removed; the
                    // item at 2 is no longer this comment, and the identity search finds it at 1.
                    if (pos >= commentAdapter.getCount() || commentAdapter.getItem(pos) != comment) {
                        // If the comment is not found, the adapter and counts are left alone, but
                        // the toast below still shows.
                        pos = -1;
                        for (int i = 0; i < commentAdapter.getCount(); i++) {
                            if (commentAdapter.getItem(i) == comment) {
                                pos = i;
                                break;
                            }
                        }
                    }
                    if (pos >= 0) {
                        commentAdapter.remove(pos);
                        // Kept at 0 or above, so the count never goes negative.
                        if (currentMsg.getCommentCount() > 0) {
                            currentMsg.setCommentCount(currentMsg.getCommentCount() - 1);
                        }
                        updateCounts();
                    }
                }
                // The server's message is shown for success and error codes alike.
                ToastUtil.show(result.getUsrMsg());
            }

            @Override
            public void onFailure(int code, BaseException error, String msg) {
                super.onFailure(code, error, msg);
                ToastUtil.showNetWorkError();
            }
        };
        MapRequestData requestData = new MapRequestData();
        requestData.add("commentId", comment.getCommentId());
        requestData.add("messageId", currentMsg.getMessageId());
        delCommentMessageRequest = new DelCommentMessageRequest<>(callback, requestData);
        delCommentMessageRequest.doPost();
    }

    //=============
    // MessageDetailViewListener
    //=============

    @Override
    public void itemClick(MessageDetailViewHolder messageKdsViewHolder, AppMultimediaMessage msg) {
        hideKeyboard();
    }

    @Override
    public void viewedCountClick(MessageDetailViewHolder messageKdsViewHolder, AppMultimediaMessage msg) {
        if (msg.getMessageId() == null) {
            return;
        }
        Intent intent = new Intent(this, LookUpActivity.class);
        // The id is passed unboxed as a long extra, so it is read with getLongExtra.
        intent.putExtra("messageId", msg.getMessageId().longValue());
        startActivity(intent);
    }

    @Override
    public void likeClick(final MessageDetailViewHolder holder, final AppMultimediaMessage msg) {
        final UserInfoSharePreference sharePreference = UserInfoSharePreference.getInstance();
        // isLike chooses unlike or like, and the flag, icon, count and likers list change only
        // after a SUCCESS answer.
        if (msg.isLike()) {
            ClassRequestCallback<Void> unPraiseCallback = new ClassRequestCallback<Void>() {
                @Override
                public TypeToken<Void> getTypeToken() {
                    return new TypeToken<Void>() {
                    };
                }

                @Override
                public void onSuccess(ResponseData<Void> result) {
                    if ("SUCCESS".equals(result.getCode())) {
                        holder.somePraiseIcon.setImageResource(R.drawable.un_some_praise_image_2x);
                        msg.setIsLike(false);
                        if (msg.getLikeCount() != 0) {
                            msg.setLikeCount(msg.getLikeCount() - 1);
                        }
                        // Removes the current user's entry from the likers list, matched by the
                        // stored user id.
                        likeAdapter.removeAppLikeByUser(sharePreference.getUserIdInSP());
                        updateCounts();
                    }
                    // Clickable again after any answer; onFailure does the same.
                    holder.somePraiseLinear.setClickable(true);
                }

                @Override
                public void onFailure(int code, BaseException error, String errorMsg) {
                    super.onFailure(code, error, errorMsg);
                    holder.somePraiseLinear.setClickable(true);
                }
            };
            MapRequestData mapRequestData = new MapRequestData();
            mapRequestData.add("messageId", msg.getMessageId());
            unPraiseMessageRequest = new UnPraiseMessageRequest<>(unPraiseCallback, mapRequestData);
            unPraiseMessageRequest.doPost();
        } else {
            ClassRequestCallback<Object> praiseCallback = new ClassRequestCallback<Object>() {
                @Override
                public TypeToken<Object> getTypeToken() {
                    return new TypeToken<Object>() {
                    };
                }

                @Override
                public void onSuccess(ResponseData<Object> result) {
                    if ("SUCCESS".equals(result.getCode())) {
                        holder.somePraiseIcon.setImageResource(R.drawable.some_praise_image_2x);
                        msg.setIsLike(true);
                        msg.setLikeCount(msg.getLikeCount() + 1);
                        // The likers list gets a locally built entry for the current user instead
                        // of being fetched again.
                        likeAdapter.add(buildOwnLike(msg));
                        updateCounts();
                    }
                    holder.somePraiseLinear.setClickable(true);
                }

                @Override
                public void onFailure(int code, BaseException error, String errorMsg) {
                    super.onFailure(code, error, errorMsg);
                    holder.somePraiseLinear.setClickable(true);
                }
            };
            MapRequestData mapRequestData = new MapRequestData();
            mapRequestData.add("messageId", msg.getMessageId());
            mapRequestData.add("notificationCreatorName", sharePreference.getUserInfoInSP().getNickName());
            mapRequestData.add("notificationCreatorId", sharePreference.getUserIdInSP());
            if (msg.isLocal()) {
                mapRequestData.add("sendToUserId", sharePreference.getUserIdInSP());
                mapRequestData.add("sendToUserName", sharePreference.getUserInfoInSP().getNickName());
            } else {
                mapRequestData.add("sendToUserId", msg.getCreatedBy());
                mapRequestData.add("sendToUserName", msg.getCreatedByName());
            }
            praiseMessageRequest = new PraiseMessageRequest<>(praiseCallback, mapRequestData);
            praiseMessageRequest.doPost();
        }
        // The like area stays unclickable until a callback enables it again, so a second tap
        // cannot post another request meanwhile.
        holder.somePraiseLinear.setClickable(false);
    }

    /**
     * The current user's like, as shown in the likers list.
     */
    private AppLike buildOwnLike(AppMultimediaMessage msg) {
        AppUser user = UserInfoSharePreference.getInstance().getUserInfoInSP();
        long now = System.currentTimeMillis();
        AppLike appLike = new AppLike();
        appLike.setUserId(user.getUserId());
        // The current user's id fills both the user and liker fields.
        appLike.setLikerId(user.getUserId());
        appLike.setLikerName(user.getNickName());
        appLike.setLikerResourceUUid(user.getHeadImgResourceUuid());
        appLike.setLikeTime(now);
        appLike.setLastUpdateDate(now);
        if (msg.getMessageId() != null) {
            appLike.setMessageId(msg.getMessageId());
        }
        return appLike;
    }

    @Override
    public void favoriteClick(final MessageDetailViewHolder holder, final AppMultimediaMessage msg) {
        // isFavorite chooses unfavorite or favorite; the icon and flag change in onSuccess.
        if (msg.isFavorite()) {
            ClassRequestCallback<Void> unFavoriteCallback = new ClassRequestCallback<Void>() {
                @Override
                public TypeToken<Void> getTypeToken() {
                    return new TypeToken<Void>() {
                    };
                }

                @Override
                public void onSuccess(ResponseData<Void> result) {
                    holder.collectionIcon.setImageResource(R.drawable.un_favourite_image_2x);
                    msg.setIsFavorite(false);
                }
            };
            MapRequestData mapRequestData = new MapRequestData();
            mapRequestData.add("messageId", msg.getMessageId());
            unFavoriteMessageRequest = new UnFavoriteMessageRequest<>(unFavoriteCallback, mapRequestData);
            unFavoriteMessageRequest.doPost();
        } else {
            ClassRequestCallback<Object> favoriteCallback = new ClassRequestCallback<Object>() {
                @Override
                public TypeToken<Object> getTypeToken() {
                    return new TypeToken<Object>() {
                    };
                }

                @Override
                public void onSuccess(ResponseData<Object> result) {
                    holder.collectionIcon.setImageResource(R.drawable.favourite_image_2x);
                    msg.setIsFavorite(true);
                }
            };
            MapRequestData mapRequestData = new MapRequestData();
            mapRequestData.add("messageId", msg.getMessageId());
            favoriteMessageRequest = new FavoriteMessageRequest<>(favoriteCallback, mapRequestData);
            favoriteMessageRequest.doPost();
        }
    }

    @Override
    public void commentClick(MessageDetailViewHolder messageKdsViewHolder, AppMultimediaMessage msg) {
        // Commenting on the message itself: show the comments tab, drop any reply target and open
        // the keyboard.
        if (!isCommentTab) {
            switchTab(true);
        }
        clearReplyTarget();
        showKeyboard();
    }

    @Override
    public void sendOtherClick(MessageDetailViewHolder messageKdsViewHolder, AppMultimediaMessage msg) {
        SocialUtil.ActionSendShare(this, msg);
    }

    @Override
    public void deleteMsgClick(MessageDetailViewHolder messageKdsViewHolder, final AppMultimediaMessage msg) {
        ClassRequestCallback<Void> deleteCallback = new ClassRequestCallback<Void>() {
            @Override
            public TypeToken<Void> getTypeToken() {
                return new TypeToken<Void>() {
                };
            }

            @Override
            public void onSuccess(ResponseData<Void> result) {
                ToastUtil.show(result.getUsrMsg());
                if ("SUCCESS".equals(result.getCode())) {
                    // The local copy of the feed is dropped too.
                    long userId = UserInfoSharePreference.getInstance().getUserIdInSP();
                    // The local store is picked by the current user's id, passed as a string.
                    BaseEntityDao baseDao = BaseEntityDao.getInstance(userId + "");
                    baseDao.delete(msg);
                    // Returns with code DELETED, so the result says the message is gone.
                    leave(RESULT_CODE_DELETED);
                }
            }

            @Override
            public void onFailure(int code, BaseException error, String errorMsg) {
                super.onFailure(code, error, errorMsg);
                ToastUtil.showNetWorkError();
            }
        };
        MapRequestData mapRequestData = new MapRequestData();
        mapRequestData.add("messageId", msg.getMessageId());
        deleteMessageRequest = new DeleteMessageRequest<>(deleteCallback, mapRequestData);
        deleteMessageRequest.doPost();
    }

    @Override
    public void onQuestionClick(MessageQuestionViewHolder questionHolder, AppMultimediaMessage curtMsg) {
        // The question view's tag is read as a map with "url" and "type" keys; with no tag there
        // is nothing to open.
        Map holderMap = (Map) questionHolder.questionTitle.getTag();
        if (holderMap == null) {
            return;
        }
        LogUtils.e("url is : " + holderMap.get("url"));
        String url = String.valueOf(holderMap.get("url"));
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(this, RecipeWebActivity.class);
            intent.putExtra("url", url);
            // The type picks the page title: INFO and QUESTIONNAIRE each have their own, and any
            // other value falls back to 其他.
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

    //=============
    // 标题栏 / 返回
    //=============

    /**
     * The bar's own finish() that follows is then a no-op.
     */
    @Override
    public void onLeftClick(View v) {
        leave(RESULT_CODE_BACK);
    }

    @Override
    public void onCenterClick(View v) {
    }

    @Override
    public void onRightClick(View v) {
    }

    @Override
    public void onBackPressed() {
        leave(RESULT_CODE_BACK);
    }

    /**
     * Hands the message back to the caller, opens backClass when nothing lies under this screen,
     * and closes.
     */
    private void leave(int resultCode) {
        hideKeyboard();
        Intent data = new Intent();
        // The result carries currentMsg as changed here (counts, like and favorite flags), so the
        // caller receives the shown state without reloading.
        data.putExtra(EXTRA_RESULT_MSG, currentMsg);
        setResult(resultCode, data);
        // backClass starts only when this activity is the task's root, so leaving a screen with
        // nothing beneath it opens that screen instead of ending the task.
        if (backClass != null && isTaskRoot()) {
            startActivity(new Intent(this, backClass));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels the detail fetch, whose answer would otherwise redraw the whole screen.
        if (messageDetailRequest != null) {
            messageDetailRequest.cancel();
        }
        super.onDestroy();
    }

    private void showKeyboard() {
        // Focus comes first because showSoftInput acts on the focused view; SHOW_IMPLICIT is a
        // request the system may decline.
        commentInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && commentInput != null) {
            // The input's window token closes the keyboard for this window wherever focus is.
            imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        }
    }

    private long getOwnUserId() {
        // Read from the stored user on every call rather than cached in a field.
        return UserInfoSharePreference.getInstance().getUserIdInSP();
    }
}
