/*
 * Lets the user pick photos from one album at a time, either several up to a limit or, in crop
 * mode, a single photo that is cropped to a square. Album data comes from an intent extra or, when
 * that is absent, from a provider whose bucket-to-images map is loaded once in onCreate.
 * ShowPhotoAdapter renders allImageList and reports selection, capture and preview clicks back
 * through the listener methods. The album list, camera, preview and crop screens are each launched
 * for a result and answered in onActivityResult by request code. Results go back to the caller
 * either as a list of file paths or, after cropping, as a bitmap.
 */
package mtx.andorid.mtxschool.photomanager.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import common.ui.activity.BaseActivity;
import common.util.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import mtx.andorid.MtxSchool;
import mtx.andorid.R;
import mtx.andorid.mtxschool.photomanager.adapater.ShowPhotoAdapter;
import mtx.andorid.mtxschool.photomanager.datasource.IPhotosProvider;
import mtx.andorid.mtxschool.photomanager.datasource.LocalAlbumProvider;
import mtx.andorid.mtxschool.photomanager.entity.Image;
import mtx.andorid.mtxschool.photomanager.entity.PhotoUpImageBucket;
import mtx.andorid.mtxschool.weight.ActionBarWeight;

public class PhotoSelectActivity extends BaseActivity implements ShowPhotoAdapter.SelectedListener, ActionBarWeight.ActionBarClickListener {
    /**
     * The four request codes only need to be distinct, because onActivityResult branches on them
     * to tell which launched screen is answering.
     */
    public static final int REQUEST_CODE_PREVIEW = 8;//预览照片的回调
    public static final int REQUEST_CODE_CAPTURE = 9;//照相后的回调
    public static final int REQUEST_CODE_CUT_PHOTO = 10;//剪切照片后的回调
    public static final int REQUEST_CODE_BUCKET = 11;//选择相册后的回调

    public static final String REQ_CLASS = "reqClass";//图片选择控件的引用对象
    public static final String PARAM_MAX_SELECT_COUNT = "maxCount";//控件最多能选择图片数

    public static final String PARAM_SELECTED_IMAGE_LIST = "imagePaths";//回传数据的图片列表的标志
    public static final String PARAM_BUCKET_ID = "bucketId";//指定相册ID参数常量
    public static final String PARAM_BUCKET_MAP = "bucketMap";//所有相册的存储信息
    public static final String PARAM_PROVIDER = "photoProvider";//调用者提供相片集的数据源
    public static final String PARAM_IS_NEED_CUT = "isNeedCut";//是否启动CUT功能
    public static final String RESP_FILE_PATH = "respFilePath";//返回数据一组照片的路径的标识

    public static final String DEFAULT_SELECT = "default_select";//默认选中的照片
    public static final String SINGLE_SELECT = "single_select";//单选

    /**
     * Filled by ViewUtils.inject in onCreate, so neither view may be touched before that call.
     */
    @ViewInject(R.id.action_bar)
    private ActionBarWeight actionBar;
    @ViewInject(R.id.main_gridView)
    private GridView gridView;
    /**
     * Created in initView, and it holds the grid's selection state until a result is built from
     * getSelectImagePaths.
     */
    private ShowPhotoAdapter adapter;
    private ArrayList<Image> allImageList = null;//当前展示的照片集
    private ArrayList<String> selectedImagePaths = new ArrayList<String>();//点击确认选中的照片
    private String cameraImageFileName = "";//拍照时照片的文件名
    private HashMap<PhotoUpImageBucket, ArrayList<Image>> map;//所有的图片
    private String bucketId = "";//当前展示的照片的相册ID.根据这个ID找到全部图片
    /**
     * Upper limit on selected photos. It is 9 unless the caller passes PARAM_MAX_SELECT_COUNT, and
     * it is forced to 1 when cropping is requested.
     */
    private int maxCount = 9;
    private boolean isNeedCut;//是否在选择照片后进入剪裁界面
    /**
     * Set only when no bucket map was passed in; otherwise it stays null.
     */
    private IPhotosProvider provider;//数据提供者

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photo);
        ViewUtils.inject(this);
        // A shot may be under way while the system recreates this screen; its file name is kept.
        if (savedInstanceState != null) {
            cameraImageFileName = savedInstanceState.getString("cameraImageFileName", "");
        }
        // A caller-supplied map wins; the provider is consulted only when this extra is missing.
        map = (HashMap<PhotoUpImageBucket, ArrayList<Image>>) getIntent().getSerializableExtra(PARAM_BUCKET_MAP);
        maxCount = getIntent().getIntExtra(PARAM_MAX_SELECT_COUNT, 9);
        bucketId = getIntent().getStringExtra(PARAM_BUCKET_ID);
        if (bucketId == null) {
            // With no album given, the history bucket is shown first.
            bucketId = LocalAlbumProvider.HISTORY_BUCKET_ID;
        }
        isNeedCut = getIntent().getBooleanExtra(PARAM_IS_NEED_CUT, false);
        // Cropping works on a single photo, so the limit drops to 1 whatever the caller asked for.
        if (isNeedCut) {
            maxCount = 1;
        }

        if (map == null) {
            Serializable providerExtra = getIntent().getSerializableExtra(PARAM_PROVIDER);
            if (providerExtra != null && providerExtra instanceof IPhotosProvider) {//自定义了数据集提供者
                provider = (IPhotosProvider) providerExtra;
            } else {//使用默认的数据集提供者
                provider = new LocalAlbumProvider();
            }
            // Loads the whole album map once; later album switches only re-read this map.
            map = provider.getImagesWithBucket();
        }

        // The left side becomes a text button that opens the album list through onLeftClick.
        actionBar.getmLeftImageView().setVisibility(View.GONE);
        actionBar.getmLeftTextView().setText("选择相册");
        actionBar.setActionBarListener(this);

        if (isNeedCut) {
            maxCount = 1;
            // In crop mode the right button shows neither text nor background, and onRightClick
            // ignores it.
            actionBar.getmRightTextView().setBackgroundDrawable(null);
            actionBar.getmRightTextView().setText("");
        } else {
            actionBar.getmRightTextView().setBackgroundDrawable(getResources().getDrawable(R.drawable.common_radio_yellow_btn));
        }
        // initView reads map, bucketId, maxCount and isNeedCut, so it must run after all of them
        // are settled.
        initView();
        actionBar.setIsBack(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key, so a capture result after recreation still
        // finds its file.
        outState.putString("cameraImageFileName", cameraImageFileName);
    }

    /**
     * 跳转到相册列表
     *
     * @param v
     */
    @Override
    public void onLeftClick(View v) {
        // Hands over the already loaded map, and the chosen bucket id comes back to the
        // REQUEST_CODE_BUCKET branch of onActivityResult.
        Intent intent = new Intent(this, PhotoBucketActivity.class);
        intent.putExtra(PARAM_BUCKET_MAP, map);
        startActivityForResult(intent, REQUEST_CODE_BUCKET);
    }

    @Override
    public void onRightClick(View v) {
        // In crop mode the result must be a cropped bitmap, so a plain path list is never returned
        // from here.
        if (!isNeedCut) {
            selectedImagePaths.addAll(adapter.getSelectImagePaths());//将选中的图片的路径取出给回调的activity使用
            backWithImagePath();
        }
    }

    @Override
    public void onCenterClick(View v) {

    }

    /**
     * 将选中的图片回传
     */
    public void backWithImagePath() {
        // The caller receives, under RESULT_OK, the path list as RESP_FILE_PATH together with this
        // activity's class as REQ_CLASS.
        Bundle extras = new Bundle();
        extras.putSerializable(REQ_CLASS, PhotoSelectActivity.class);
        Intent intent = new Intent();
        extras.putStringArrayList(RESP_FILE_PATH, selectedImagePaths);
        intent.putExtras(extras);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initView() {
        // Paths the caller wants pre-checked; their count also starts the right-hand label.
        ArrayList<String> defaultSelectedPaths = getIntent().getStringArrayListExtra(DEFAULT_SELECT);
        if (defaultSelectedPaths == null) {
            defaultSelectedPaths = new ArrayList<String>();
        }
        allImageList = new ArrayList<Image>();
        if (map != null) {
            // A fresh bucket holding only the id serves as the lookup key, so the get finds the
            // entry only if PhotoUpImageBucket's equals and hashCode match on that id.
            PhotoUpImageBucket bucket = new PhotoUpImageBucket();
            bucket.setBucketId(bucketId);
            allImageList.clear();
            allImageList.addAll(map.get(bucket));
            Set<PhotoUpImageBucket> set = map.keySet();
            // The title comes from the real key in the map, since the lookup key carries no name.
            for (PhotoUpImageBucket photoUpImageBucket : set) {
                if (bucket.equals(photoUpImageBucket)) {
                    actionBar.setCenterText(photoUpImageBucket.getBucketName());
                }
            }
            // Example: 2 preselected paths with a limit of 9 give the label "2/9完成".
            actionBar.setRightText(defaultSelectedPaths.size() + "/" + maxCount + "完成");
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int mScreenWidth = outMetrics.widthPixels;
        // Each cell gets a third of the screen width, for example 360 px on a display 1080 px
        // wide.
        adapter = new ShowPhotoAdapter(this, allImageList, defaultSelectedPaths, this, maxCount, mScreenWidth / 3, isNeedCut);
        gridView.setAdapter(adapter);
    }

    //根据照片的路径拿到照片对象并且传递给回调的activity
    private void backWithBitmap(Uri mUri) {
        // Asks a system crop activity for a 1:1 crop scaled to 150×150 and returned inline as the
        // "data" extra, which the REQUEST_CODE_CUT_PHOTO branch reads.
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(mUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_CUT_PHOTO);
    }

    //选中照片后回调，主要修改右上角提示
    @Override
    public void onSelectedChange(int maxCount, int currentCount) {
        // Keeps the label in the same count/limit form that initView sets.
        actionBar.setRightText(currentCount + "/" + maxCount + "完成");
    }

    @Override
    public void onClickCapture(View v) {
        File cameraFile = null;
        try {
            // Named IMG_<millis>.jpg and kept in a field (and in the saved state), because
            // onActivityResult rebuilds the same path from it.
            cameraImageFileName = "IMG_" + System.currentTimeMillis() + ".jpg";
            cameraFile = new File(MtxSchool.CAMERA_PATH + cameraImageFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passing this file URI as EXTRA_OUTPUT makes the camera write the full image to that
        // file.
        Uri cameraUri = Uri.fromFile(cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQUEST_CODE_CAPTURE);
    }

    @Override
    public void onClickPreview(ArrayList<Image> imagePathList, int position) {
        // The preview screen gets the whole current list with its selection flags, the tapped
        // position and the limit. It returns the list under the same key.
        Intent intent = new Intent(PhotoSelectActivity.this, PhotoPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_SELECTED_IMAGE_LIST, imagePathList);
        bundle.putInt("position", position);//当前预览页面的照片的位置
        bundle.putString("model", "selector");//预览的模式
        bundle.putInt("maxCount", maxCount);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_PREVIEW);
    }

    //相册返回执行的操作
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) { // 如果返回码是可以用的
            if (requestCode == REQUEST_CODE_CAPTURE) {
                // Rebuilds the path from cameraImageFileName, the same name that onClickCapture
                // handed to the camera.
                File cameraFile = new File(MtxSchool.CAMERA_PATH + cameraImageFileName);
                Uri newImageUri = Uri.parse("file://" + cameraFile.getAbsolutePath());
                //把图片保存到本地，然后需要更新文件系统
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newImageUri);
                sendBroadcast(intent);
                // The new photo goes first, followed by whatever was already checked in the grid.
                selectedImagePaths.add(cameraFile.getAbsolutePath());
                selectedImagePaths.addAll(adapter.getSelectImagePaths());//将选中的图片的路径取出
                Image newImage = new Image(cameraFile.getAbsolutePath());
                newImage.setIsSelected(true);
                // The new photo is also added to the grid as selected before the activity moves
                // on.
                adapter.addNewImage(newImage);
                LogUtils.e(selectedImagePaths.toString());
                // In crop mode the fresh photo is cropped instead of being returned as a path.
                if (isNeedCut) {
                    backWithBitmap(newImageUri);
                } else {
                    backWithImagePath();//带着这个文件的路径返回要求得到这个图的界面
                }
            }

            if (requestCode == REQUEST_CODE_PREVIEW) {
                // The preview hands back the full list with updated flags, which replaces the grid
                // contents.
                allImageList.clear();
                allImageList.addAll((ArrayList<Image>) data.getExtras().getSerializable(PARAM_SELECTED_IMAGE_LIST));
                adapter.notifyDataSetChanged();
                // Recomputed from the flags rather than appended, so photos unchecked in preview
                // drop out.
                selectedImagePaths.clear();
                for (Image image : allImageList) {
                    if (image.getIsSelected()) {
                        selectedImagePaths.add(image.getPath());
                    }
                }

                if (isNeedCut) {
                    // Example: with the limit at 1, exactly one flagged photo goes to cropping;
                    // with none flagged the toast shows and this screen stays open.
                    if (selectedImagePaths.size() == 1) {
                        Intent intent = new Intent();
                        // Same crop request as backWithBitmap, built here from the chosen file.
                        Uri mUri = Uri.fromFile(new File(selectedImagePaths.get(0)));
                        intent.setAction("com.android.camera.action.CROP");
                        intent.setDataAndType(mUri, "image/*");
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", 150);
                        intent.putExtra("outputY", 150);
                        intent.putExtra("return-data", true);
                        startActivityForResult(intent, REQUEST_CODE_CUT_PHOTO);
                    } else {
                        ToastUtil.show("请至少选择一张照片");
                    }
                } else {
                    backWithImagePath();//带着这个文件的路径返回要求得到这个图的界面
                }


            }

            if (requestCode == REQUEST_CODE_CUT_PHOTO) {
                // The cropped bitmap is forwarded under userHeadImage instead of a path list.
                Bitmap bitmap = data.getParcelableExtra("data");
                Intent intent = new Intent();
                intent.putExtra("userHeadImage", bitmap);
                setResult(RESULT_OK, intent);
                finish();
            }

            if (requestCode == REQUEST_CODE_BUCKET) {
                // A missing id falls back to the history bucket, as in onCreate.
                bucketId = data.getStringExtra(PARAM_BUCKET_ID);
                if (bucketId == null) {
                    bucketId = LocalAlbumProvider.HISTORY_BUCKET_ID;
                }
                if (map != null) {
                    Set<PhotoUpImageBucket> set = map.keySet();
                    for (PhotoUpImageBucket photoUpImageBucket : set) {
                        // Matched by id string rather than by key lookup; an id with no match
                        // leaves the current list on screen.
                        if (bucketId.equals(photoUpImageBucket.getBucketId())) {
                            allImageList.clear();
                            allImageList.addAll(map.get(photoUpImageBucket));
                            actionBar.setCenterText(photoUpImageBucket.getBucketName());
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

        }

        if (resultCode == RESULT_CANCELED) {
            // Even on cancel, the flags edited in preview are kept in the grid, but nothing is
            // returned.
            if (requestCode == REQUEST_CODE_PREVIEW) {
                allImageList.clear();
                allImageList.addAll((ArrayList<Image>) data.getExtras().getSerializable(PARAM_SELECTED_IMAGE_LIST));
                adapter.notifyDataSetChanged();
            } else if (requestCode == REQUEST_CODE_BUCKET) {
                // Backing out of the album list closes this screen too.
                finish();
            }

        }
    }
}
