/*
 * Shows a list of images in a swipeable pager, either just to view them or to choose some. The
 * intent supplies the images, start position, mode and a selection limit; PhotoPagerAdapter
 * renders the pages and reports page changes and selection counts through OnPageListener, which
 * update the action-bar counter and finish button. Leaving returns the image list to the caller,
 * with RESULT_OK from the finish button or the back key in selector mode, and RESULT_CANCELED from
 * the left button.
 */
package mtx.andorid.mtxschool.photomanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import common.ui.activity.BaseActivity;
import common.ui.transform.DepthPageTransformer;

import java.util.ArrayList;

import mtx.andorid.R;
import mtx.andorid.mtxschool.photomanager.adapater.PhotoPagerAdapter;
import mtx.andorid.mtxschool.photomanager.entity.Image;
import mtx.andorid.mtxschool.weight.ActionBarWeight;

public class PhotoPreviewActivity extends BaseActivity implements
		PhotoPagerAdapter.OnPageListener, ActionBarWeight.ActionBarClickListener {
	public static final String ARG_MAX_COUNT="maxCount";
	public static final String ARG_IMAGE_PATHS ="imagePaths";
	public static final String ARG_POSITION ="position";
	/**
	 * Mode is one of the two MODEL_ values below; anything other than MODEL_SELECTOR hides the
	 * finish button, and a missing mode becomes MODEL_PREVIEW.
	 */
	public static final String ARG_MODEL ="model";
	//模块
	public static final String MODEL_SELECTOR ="selector";
	public static final String MODEL_PREVIEW ="preview";
	//view
	@ViewInject(R.id.action_bar)
	private ActionBarWeight actionBar;
	@ViewInject(R.id.image_viewpager)
	private ViewPager viewPager;
	//adapter
	private PhotoPagerAdapter photoPagerAdapter;
	//args
	private ArrayList<Image> images;
	private int maxCount;
	private String model;
	private int currentPosition;
	private boolean isNeedCut;//是否需要裁切
	private ArrayList<String> selectedPaths=new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_preview);
		ViewUtils.inject(this);
		initArg();
		initView();
	}

	@SuppressWarnings("unchecked")
	private void initArg() {
		Intent intent=getIntent();
		model =intent.getStringExtra(ARG_MODEL);
		// Selection limit defaults to 9 when the caller sends none.
		maxCount =intent.getIntExtra(ARG_MAX_COUNT,9);
		// getExtras() is dereferenced, so the caller must send extras. A missing position starts
		// at index 0, the first image.
		currentPosition =intent.getExtras().getInt(ARG_POSITION,0);
		images=(ArrayList<Image>) intent.getExtras().getSerializable(ARG_IMAGE_PATHS);
		// Null fallbacks keep the later size() and equals calls from failing; with no images the
		// pager is empty and the counter reads "1/0".
		images=images==null?new ArrayList<Image>():images;
		model=model==null?MODEL_PREVIEW:model;
	}

	private void initView() {
		actionBar.setActionBarListener(this);
		actionBar.getmRightTextView().setBackgroundDrawable(getResources().getDrawable(R.drawable.common_radio_yellow_btn));
		// Counter is one-based, e.g. position 2 of 5 images shows "3/5".
		actionBar.getmCenterTextView().setText((currentPosition +1)+"/"+images.size());
		photoPagerAdapter=new PhotoPagerAdapter(model,this,images,this);
		photoPagerAdapter.setMaxCount(maxCount);
		viewPager.setAdapter(photoPagerAdapter);
		// The adapter is registered as the page-change listener as well as the page source.
		viewPager.setOnPageChangeListener(photoPagerAdapter);
		viewPager.setPageTransformer(true, new DepthPageTransformer());
		viewPager.setCurrentItem(currentPosition);
		if(!MODEL_SELECTOR.equals(model)){actionBar.getmRightTextView().setVisibility(View.GONE);}
	}

	@Override
	public void onLeftClick(View v) {//返回传递数据
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		bundle.putSerializable(ARG_IMAGE_PATHS, images);
		intent.putExtras(bundle);
		setResult(RESULT_CANCELED,intent);
		finish();
	}

	@Override
	public void onCenterClick(View v) {
		//do nothing
	}

	@Override
	public void onRightClick(View v) {//返回传递数据
		selectedPaths.clear();
		selectedPaths.addAll(photoPagerAdapter.getSelectedPaths());
		backToGrid();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {//预览模式直接关闭，否则返回到图片列表
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(MODEL_PREVIEW.equals(model)){finish();return true;}
			backToGrid();
		}
		return false;
	}

	@Override
	public void onPageChange(int position) {
		actionBar.getmCenterTextView().setText((position+1) + "/" + images.size());
	}

	@Override
	public void onSelect(int choiceCount, int maxCount) {
		if(choiceCount>0){
			// E.g. 3 chosen of at most 9 reads "3/9完成"; with none chosen only "完成" shows.
			actionBar.setRightText(choiceCount+"/"+maxCount+"完成");
		}else{
			actionBar.setRightText("完成");
		}
	}
	private void backToGrid(){//返回填充到grid中
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		bundle.putSerializable(ARG_IMAGE_PATHS, images);
		intent.putExtras(bundle);
		setResult(RESULT_OK,intent);
		finish();
	}
}
