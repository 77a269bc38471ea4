/*
 * Lets the user pick up to 10 photos for an album and uploads them in two requests. Opening the
 * screen launches the photo picker at once; the grid shows the chosen paths plus a trailing add
 * cell, and tapping a photo opens a preview whose result goes back to the adapter. The right
 * action-bar button first posts the album id with one fresh UUID per selected photo, and on
 * SUCCESS uploads the files with the same UUID list, so imagePaths and imagePicUuidPaths must stay
 * index-aligned between the two calls. isLoading blocks a second submit until a request ends, and
 * the loading dialog created in the first request is handed to the second and dismissed when it
 * ends.
 */
package mtx.andorid.mtxschool.classmanager.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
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
import java.util.UUID;

import mtx.andorid.R;
import mtx.andorid.mtxschool.classmanager.entity.AlbumPhotos;
import mtx.andorid.mtxschool.classmanager.request.AddAlbumPhotoRequest;
import mtx.andorid.mtxschool.classmanager.request.ClassAlbumUploadPicRequest;
import mtx.andorid.mtxschool.homemanager.adapater.MessageGridViewAdapter;
import mtx.andorid.mtxschool.photomanager.activity.PhotoPreviewActivity;
import mtx.andorid.mtxschool.photomanager.activity.PhotoSelectActivity;
import mtx.andorid.mtxschool.photomanager.entity.Image;
import mtx.andorid.mtxschool.weight.ActionBarWeight;

/**
 * 上传班级相册图片
 */
public class NewAlbumPhotoActivity extends BaseActivity {
    @ViewInject(R.id.action_bar)
    private ActionBarWeight actionbar;
    @ViewInject(R.id.create_info_grid_view)
    private GridView gridView;

    /**
     * Request codes that tell the picker's result apart from the preview's in onActivityResult.
     */
    private static final int IMAGE_CODE_ADD = 0;
    private static final int IMAGE_CODE_PREVIEW = 1;

    private MessageGridViewAdapter adapter;
    private ArrayList<String> imagePaths = new ArrayList<String>();  //已选图片的路径

    private ArrayList<String> imagePicUuidPaths=new ArrayList<String>() ; //和imagePaths同样大小，存储的是上传图片的uuid
    /**
     * Read from the albumId extra; it is 0 when the extra is missing.
     */
    private long albumId ;
    /**
     * Set once the first request is posted; cleared when either request fails or when the upload
     * ends.
     */
    private boolean isLoading=false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_album_photo);
        ViewUtils.inject(this);
        albumId=getIntent().getLongExtra("albumId",0);
        adapter = new MessageGridViewAdapter(NewAlbumPhotoActivity.this, imagePaths);
        // The grid's width is known only after layout; for example, a 1080 px wide grid gives 270
        // px items. The listener removes itself, so this runs once.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener( // 监听视图树
                new ViewTreeObserver.OnGlobalLayoutListener() { // 内部类实现监听视图树事件接口
                    @Override
                    public void onGlobalLayout() { // 该方法在视图树完成后被调用
                        // 设置gridView每一项的宽度与高度
                        adapter.setItemWidth(gridView.getWidth() / 4);
                        gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A position equal to the number of paths is the extra cell after the last photo,
                // which opens the picker.
                if (imagePaths.size() == position) { // 如果是最后一个
                    onClickAdd();
                } else {
                    onClickPreview(position);
                }
            }
        });
        // The picker opens as soon as the screen is created.
        onClickAdd();

        actionbar.setActionBarListener(new ActionBarWeight.ActionBarClickListener() {
            @Override
            public void onLeftClick(View v) {
            }

            @Override
            public void onCenterClick(View v) {
            }

            @Override
            public void onRightClick(View v) {
                //完成 ，网络请求
                addAlbumPhotoRequest();
            }
        });


    }

    private void onClickAdd() {
        Intent intent = new Intent(NewAlbumPhotoActivity.this, PhotoSelectActivity.class);
        // Passes the current selection so the picker can start from it, with a limit of 10.
        intent.putStringArrayListExtra("default_select", imagePaths);
        intent.putExtra("maxCount", 10);
        startActivityForResult(intent, IMAGE_CODE_ADD);
    }

    private void onClickPreview(int position) {
        ArrayList<Image> images = new ArrayList<Image>();
        for (int i = 0; i < imagePaths.size(); i++) {
            Image image = new Image(imagePaths.get(i));
            image.setIsSelected(true);
            images.add(image);
        }
        Intent intent = new Intent(NewAlbumPhotoActivity.this, PhotoPreviewActivity.class);
        Bundle bundle = new Bundle();
        // The preview gets every path as an Image marked selected, opens at the tapped position in
        // selector mode and keeps the same limit of 10.
        bundle.putSerializable("imagePaths", images);
        bundle.putInt("position", position);
        bundle.putString("model", "selector");
        bundle.putInt("maxCount", 10);
        intent.putExtras(bundle);
        startActivityForResult(intent, IMAGE_CODE_PREVIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored; a picker result replaces the whole path list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IMAGE_CODE_ADD:
                    imagePaths.clear();
                    imagePaths.addAll(data.getExtras().getStringArrayList("respFilePath"));
                    adapter.notifyDataSetChanged();
                    break;
                case IMAGE_CODE_PREVIEW:
                    // The preview's edited Image list is handed to the adapter to rebuild the
                    // paths.
                    adapter.resolveNewPaths((ArrayList) data.getExtras().getSerializable("imagePaths"));
                    break;
            }
        }
    }
    private void addAlbumPhotoRequest(){
        // A submit while a request is still in flight is dropped.
        if(isLoading){
            return ;
        }
        ClassRequestCallback<List<AlbumPhotos>> classRequestCallback=new ClassRequestCallback<List<AlbumPhotos>>() {
            private Dialog loadingDialog;
            private TextView loadText;
            private ProgressBar progressBar;

            @Override
            public void onStart() {
                // The dialog is built when the request starts and kept in this callback's fields
                // so later callbacks can update or dismiss it.
                View view = LayoutInflater.from(NewAlbumPhotoActivity.this).inflate(R.layout.dialog_loading, null);
                RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.dialog_view);
                ImageView spaceshipImage = (ImageView) view.findViewById(R.id.img);
                loadText = (TextView) view.findViewById(R.id.tipTextView);
                progressBar = (ProgressBar) view.findViewById(R.id.progress);

                Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(NewAlbumPhotoActivity.this,
                        R.anim.loading_animation);
                spaceshipImage.startAnimation(hyperspaceJumpAnimation);
                loadText.setText("正在上传图片...");
                loadingDialog = new Dialog(NewAlbumPhotoActivity.this, R.style.loading_dialog);
                loadingDialog.setCancelable(true);
                loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                loadingDialog.show();
            }
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                if (isUploading) {
                    // Percentage of bytes sent; for example, 512 of 2048 gives 0.25 * 100 = 25.
                    progressBar.setProgress((int) (((current * 1.0) / (total * 1.0)) * 100));
                    loadText.setText("图片上传中.." + "  ");
                }
            }
            @Override
            public TypeToken<List<AlbumPhotos>> getTypeToken() {
                return new TypeToken<List<AlbumPhotos>>(){};
            }
            @Override
            public void onSuccess(ResponseData<List<AlbumPhotos>> result) {
                // On SUCCESS the dialog stays open and isLoading stays set; both are handed to the
                // upload request.
                if("SUCCESS".equals(result.getCode())){
                   //上传图片
                    uploadAlbumPhotoRequest(loadingDialog);
                }else{
                    ToastUtil.show(result.getUsrMsg());
                    isLoading=false ;
                    loadingDialog.dismiss();
                }
            }
            @Override
            public void onFailure(int code, BaseException error, String msg) {
                super.onFailure(code, error, msg);
                ToastUtil.showNetWorkError();
                isLoading=false ;
                loadingDialog.dismiss();
            }
        };
        MapRequestData mapRequestData=new MapRequestData();
        // Cleared first so the new list holds exactly one fresh UUID per path; for example, 3
        // paths give 3 UUIDs.
        imagePicUuidPaths.clear();
        for(String s:imagePaths){
            imagePicUuidPaths.add(new String(UUID.randomUUID().toString())) ;
        }
        mapRequestData.add("albumId",albumId);
        mapRequestData.add("pictureUuid",imagePicUuidPaths);
        AddAlbumPhotoRequest<List<AlbumPhotos>> addAlbumPhotoRequest=new AddAlbumPhotoRequest<List<AlbumPhotos>>(classRequestCallback,mapRequestData) ;
        addAlbumPhotoRequest.doPost();
        // Set after doPost, so the guard at the top blocks further submits.
        isLoading=true ;
    }

    private void uploadAlbumPhotoRequest(final Dialog dialog){
        ClassRequestCallback<List<AlbumPhotos>> classRequestCallback=new ClassRequestCallback<List<AlbumPhotos>>() {
            @Override
            public TypeToken<List<AlbumPhotos>> getTypeToken() {
                return new TypeToken<List<AlbumPhotos>>(){};
            }

            @Override
            public void onSuccess(ResponseData<List<AlbumPhotos>> result) {
                // Only a SUCCESS code broadcasts and closes the screen; any other code just ends
                // loading, with no message.
                if("SUCCESS".equals(result.getCode())){
                    // The broadcast carries no extras and is limited to this app's package.
                    Intent intent=new Intent("mtx.andorid.mtxschool.classmanager.activity.UPLOAD_ALBUM_PIC_RECEVIER") ;
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    finish();
                }
                isLoading=false ;
                dialog.dismiss();
            }

            @Override
            public void onFailure(int code, BaseException error, String msg) {
                super.onFailure(code, error, msg);
                ToastUtil.showNetWorkError();
                isLoading=false ;
                dialog.dismiss();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);

            }
        };
        MapRequestData mapRequestData=new MapRequestData() ;
        // Files and UUIDs go in the same order, so the i-th file pairs with the i-th UUID
        // registered by the first request.
        mapRequestData.add("filePath",imagePaths);
        mapRequestData.add("picList",imagePicUuidPaths);
        ClassAlbumUploadPicRequest<List<AlbumPhotos>> classAlbumUploadPicRequest=new ClassAlbumUploadPicRequest<List<AlbumPhotos>>(classRequestCallback,mapRequestData) ;
        classAlbumUploadPicRequest.doPost();
    }

}
