/*
 * Shows the photos of one class album in a grid and lets the user upload or delete them. onCreate
 * reads the album name and id from the intent, binds the adapter and posts AlbumDetailRequest; its
 * shared callback replaces the adapter contents, and the same request is posted again whenever an
 * UPLOAD_ALBUM_PIC_RECEIVER broadcast arrives. The action bar's right button drives two flags:
 * isBlackShow for the slide-down management panel and isEditAble for the adapter's edit mode,
 * where a delete click posts DeleteAlbumPhotoRequest and removes the item once the server reports
 * SUCCESS.
 */
package mtx.andorid.mtxschool.classmanager.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import common.exception.BaseException;
import common.receiver.BaseReceiver;
import common.requset.clz.ClassRequestCallback;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.ui.activity.BaseActivity;
import common.util.StringUtil;
import common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import mtx.andorid.R;
import mtx.andorid.mtxschool.classmanager.adapater.AlbumGridAdapter;
import mtx.andorid.mtxschool.classmanager.entity.AlbumPhotos;
import mtx.andorid.mtxschool.classmanager.request.AlbumDetailRequest;
import mtx.andorid.mtxschool.classmanager.request.DeleteAlbumPhotoRequest;
import mtx.andorid.mtxschool.weight.ActionBarWeight;
import mtx.andorid.mtxschool.weight.GridViewForScrollView;

public class AlbumDetailActivity extends BaseActivity implements ActionBarWeight.ActionBarClickListener {

    @ViewInject(R.id.action_bar)
    private ActionBarWeight actionbar;

    public static final String ARG_ALBUM_NAME = "album_name";
    /**
     * The id must be put into the intent as a long, because onCreate reads it with getLongExtra
     * and falls back to 0 when it is missing.
     */
    public static final String ARG_ALBUM_ID = "album_id";

    /**
     * Replaced in onCreate by the intent's album name, which may be null; the title is only set
     * when StringUtil.isNull rejects it.
     */
    private String albumName = "相册";

    //未编辑状态下右上角管理按钮点击显示的管理面板[黑色背景+操作区域]
    //{黑色背景
    @ViewInject(R.id.black_bg)
    private View blackViewBg;
    //}

    //{操作区域
    @ViewInject(R.id.top_view)
    private LinearLayout topView;
    @ViewInject(R.id.edit_album_btn)
    private LinearLayout editBtn;
    @ViewInject(R.id.add_album_btn)
    private LinearLayout addBtn;
    //}

    private boolean isBlackShow;

    //项目列表、适配器
    @ViewInject(R.id.album_grid)
    private GridViewForScrollView albumGrid;
    private AlbumGridAdapter adapter;
    /**
     * Backing list handed to AlbumGridAdapter; all later changes go through the adapter's clear,
     * addAll and remove.
     */
    private List<AlbumPhotos> albumPhotos = new ArrayList<>();

    //当前页面是否可以编辑
    private boolean isEditAble;

    //接收到广播：需要重新载入
    private BaseReceiver baseReceiver;
    /**
     * Action of the broadcast that triggers a full reload; the receiver for it is registered in
     * onCreate and unregistered in onDestroy.
     */
    public static final String UPLOAD_ALBUM_PIC_RECEIVER = "mtx.andorid.mtxschool.classmanager.activity.UPLOAD_ALBUM_PIC_RECEVIER";

    private View emptyView;
    /**
     * Adds the empty-state view beside the grid and makes it the grid's empty view, with its
     * button opening the upload screen; it runs once, 500 ms after onCreate, and must not run
     * twice because the same view cannot be added to a parent again.
     */
    private Runnable runEmptyView = new Runnable() {
        @Override
        public void run() {
            ((ViewGroup) albumGrid.getParent()).addView(emptyView);
            albumGrid.setEmptyView(emptyView);
            Button button = (Button) emptyView.findViewById(R.id.upload_photo_btn);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToNewAlbumPhoto();
                }
            });
        }
    };

    //加载照片
    private AlbumDetailRequest<List<AlbumPhotos>> albumDetailRequest;
    /**
     * Shared by the first load and every broadcast-triggered reload, so both paths update the grid
     * and the progress HUD the same way.
     */
    private ClassRequestCallback<List<AlbumPhotos>> callback = new ClassRequestCallback<List<AlbumPhotos>>() {
        //获取数据结构
        @Override
        public TypeToken<List<AlbumPhotos>> getTypeToken() {
            return new TypeToken<List<AlbumPhotos>>() {
            };
        }

        //请求开始启动SVProgressHUD
        @Override
        public void onStart() {
            super.onStart();
            SVProgressHUD.showWithStatus(AlbumDetailActivity.this, "加载图片中...");
        }

        //请求成功，更新列表
        @Override
        public void onSuccess(ResponseData<List<AlbumPhotos>> result) {
            // Both a SUCCESS code and non-null data are needed; otherwise the server's user
            // message is shown and the grid keeps its old photos.
            if ("SUCCESS".equals(result.getCode()) && result.getData() != null) {
                // Clearing first makes a reload replace the grid rather than append duplicates.
                adapter.clear();
                adapter.addAll(result.getData());
                SVProgressHUD.showSuccessWithStatus(AlbumDetailActivity.this, "加载成功");
            } else {
                SVProgressHUD.showErrorWithStatus(AlbumDetailActivity.this, result.getUsrMsg());
            }
        }

        //请求失败，通过SVProgressHUD提示信息
        @Override
        public void onFailure(int code, BaseException error, String msg) {
            super.onFailure(code, error, msg);
            // A fixed network message is shown after the base handling, whatever code or error
            // arrived.
            SVProgressHUD.showErrorWithStatus(AlbumDetailActivity.this, "网络连接异常！");
        }

        //请求取消
        @Override
        public void onCancelled() {
            SVProgressHUD.showInfoWithStatus(AlbumDetailActivity.this, "请求取消！");
            super.onCancelled();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail);
        // Must come right after setContentView and before any injected view is touched below.
        ViewUtils.inject(this);

        albumName = getIntent().getStringExtra(ARG_ALBUM_NAME);
        albumId = getIntent().getLongExtra(ARG_ALBUM_ID, 0);

        //控件初始化
        if (!StringUtil.isNull(albumName)) {
            actionbar.getmCenterTextView().setText(albumName);
        }
        actionbar.setActionBarListener(this);
        actionbar.setRightText("管理");
        adapter = new AlbumGridAdapter(this, albumPhotos);
        adapter.setItemListener(new AlbumGridAdapter.ItemListener() {
            @Override
            public void deleteBtnClick(View v, int position) {
                deletePicRequest(position);
            }
        });
        albumGrid.setAdapter(adapter);
        emptyView = LayoutInflater.from(this).inflate(R.layout.photo_empty_view, null);
        // The Handler is created on the main thread here, so the delayed runnable also runs on the
        // main thread.
        new Handler().postDelayed(runEmptyView, 500);

        //加载数据
        MapRequestData requestData = new MapRequestData();
        requestData.add("albumId", albumId);
        albumDetailRequest = new AlbumDetailRequest<>(callback, requestData);
        // The request posts albumId, which is 0 if the extra was missing; the receiver registered
        // next reloads with the same key.
        albumDetailRequest.doPost();

        //刷新数据
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the reload receiver so broadcasts stop posting requests for this finished
        // screen.
        unRegisterReceiver();
    }

    /**
     * Deletes one photo: its picture id goes to the server as a one-element deletePictureList, and
     * only a SUCCESS reply removes the tile at position locally, without reloading the album.
     */
    private void deletePicRequest(final int position) {

        ClassRequestCallback<Void> classRequestCallback = new ClassRequestCallback<Void>() {
            @Override
            public TypeToken<Void> getTypeToken() {
                return new TypeToken<Void>() {
                };
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseData<Void> result) {

                if ("SUCCESS".equals(result.getCode())) {
                    //表示执行成功
                    adapter.remove(position);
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
        List<Long> list = new ArrayList<>();
        // The id is read when the request is built, so position must be a valid adapter index at
        // this moment.
        list.add(adapter.getItem(position).getAlbumPictureId());
        mapRequestData.add("deletePictureList", list);

        DeleteAlbumPhotoRequest<Void> request = new DeleteAlbumPhotoRequest<>(classRequestCallback, mapRequestData);
        request.doPost();
    }

    @Override
    public void onLeftClick(View v) {
    }

    @Override
    public void onCenterClick(View v) {
    }

    @Override
    public void onRightClick(View v) {

        // The right button first closes an open panel; otherwise it leaves edit mode if active or
        // opens the panel, e.g. tapping it in edit mode restores the 管理 label and tells the
        // adapter to redraw.
        if (isBlackShow) {
            hiddenBlack(300);
            return;
        }

        if (isEditAble) {
            isEditAble = false;
            adapter.setEditAble(false);
            actionbar.setRightText("管理");
            adapter.notifyDataSetChanged();
        } else {
            showBlack();
        }
    }

    @OnClick({R.id.black_bg, R.id.edit_album_btn, R.id.add_album_btn})
    public void onClick(View v) {
        if (v.getId() == R.id.black_bg) {
            hiddenBlack(300);
        } else if (v.getId() == R.id.edit_album_btn) {//进入编辑中
            hiddenBlack(300);
            // With no photos, edit mode is not entered; the panel is still closed by the line
            // above.
            if (adapter.getCount() == 0) {
                return;
            }

            adapter.setEditAble(true);
            isEditAble = true;
            actionbar.setRightText("完成");
            adapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.add_album_btn) {//上传新照片
            // A 1 ms slide-up hides the panel almost at once before the upload screen opens.
            hiddenBlack(1);
            goToNewAlbumPhoto();
        }

    }

    public void goToNewAlbumPhoto() {
        Intent intent = new Intent(this, NewAlbumPhotoActivity.class);
        // The extra key is "albumId", not ARG_ALBUM_ID, so NewAlbumPhotoActivity has to read that
        // literal key.
        intent.putExtra("albumId", albumId);
        startActivity(intent);
    }

    private long albumId;

    /**
     * Slides the top panel down from one full height above its place to its resting spot over 300
     * ms, shows the dark backdrop and makes the panel buttons clickable; fillAfter keeps the end
     * position.
     */
    public void showBlack() {
        blackViewBg.setVisibility(View.VISIBLE);

        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);

        topView.startAnimation(animation);
        topView.setVisibility(View.VISIBLE);

        isBlackShow = true;
        editBtn.setClickable(true);
        addBtn.setClickable(true);
    }

    /**
     * Reverse of showBlack: the panel slides up by its own height over duration ms and both panel
     * buttons stop taking clicks; callers pass 300 for a normal close and 1 before navigating.
     */
    public void hiddenBlack(long duration) {
        blackViewBg.setVisibility(View.GONE);

        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f
        );
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);

        topView.startAnimation(animation);
        topView.setVisibility(View.GONE);

        isBlackShow = false;
        editBtn.setClickable(false);
        addBtn.setClickable(false);
    }

    private void registerReceiver() {
        // Any UPLOAD_ALBUM_PIC_RECEIVER broadcast reloads the whole album. A new request replaces
        // the field each time and reuses the shared callback, so a reload clears and refills the
        // adapter.
        baseReceiver = new BaseReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MapRequestData requestData = new MapRequestData();
                requestData.add("albumId", albumId);
                albumDetailRequest = new AlbumDetailRequest<>(callback, requestData);
                albumDetailRequest.doPost();
            }
        };
        IntentFilter intentFilter = new IntentFilter(UPLOAD_ALBUM_PIC_RECEIVER);
        registerReceiver(baseReceiver, intentFilter);
    }

    /**
     * The null check covers a destroy that happens before registerReceiver has run in onCreate.
     */
    private void unRegisterReceiver() {
        if (baseReceiver != null) {
            unregisterReceiver(baseReceiver);
        }
    }
}
