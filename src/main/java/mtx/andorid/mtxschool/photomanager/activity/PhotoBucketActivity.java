/*
 * Lets the user pick a photo album: it receives a map from bucket to its images in the intent,
 * lists each non-empty bucket, and returns the chosen bucket id to the caller. A tap on a row
 * finishes with RESULT_OK, while the right action-bar button finishes with RESULT_CANCELED and no
 * data.
 */
package mtx.andorid.mtxschool.photomanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import common.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import mtx.andorid.R;
import mtx.andorid.mtxschool.photomanager.adapater.PhotoBucketAdapter;
import mtx.andorid.mtxschool.photomanager.entity.Image;
import mtx.andorid.mtxschool.photomanager.entity.PhotoUpImageBucket;
import mtx.andorid.mtxschool.weight.ActionBarWeight;

public class PhotoBucketActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, ActionBarWeight.ActionBarClickListener {



	//控件
	@ViewInject(R.id.action_bar)
	private ActionBarWeight actionBarWeight;
	@ViewInject(R.id.bucket_listview)
	private ListView bucketListView;

	/**
	 * Passed in under PARAM_BUCKET_MAP; when it is null the list is shown empty.
	 */
	private HashMap<PhotoUpImageBucket, ArrayList<Image>> map;
	private PhotoBucketAdapter photoBucketAdapter;
	public static final String PARAM_BUCKET_MAP="bucketMap";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_bucket);
		ViewUtils.inject(this);

		//初始化参数
		map=(HashMap<PhotoUpImageBucket, ArrayList<Image>> )getIntent().getSerializableExtra(PARAM_BUCKET_MAP);
		//处理数据参数
		ArrayList<PhotoUpImageBucket> photoUpImageBuckets=new ArrayList<PhotoUpImageBucket>();
		if(map!=null){
			ArrayList<Image> imageArrayList;
			// List order follows HashMap key iteration, which is not sorted, so buckets may appear
			// in any order.
			for(PhotoUpImageBucket photoUpImageBucket:map.keySet()){
				imageArrayList=map.get(photoUpImageBucket);
				// Buckets with a null or empty image list are dropped; each kept bucket takes its
				// first image as cover and its list length as count, e.g. three images give size 3
				// and the first image's path.
				if(imageArrayList!=null&&imageArrayList.size()>0){
					photoUpImageBucket.setLocalImagePath(imageArrayList.get(0).getPath());
					photoUpImageBucket.setImageSize(imageArrayList.size());
					photoUpImageBuckets.add(photoUpImageBucket);
				}

			}
		}


		//控件设置
		actionBarWeight.setCenterText("选择相册");
		actionBarWeight.setRightText("取消");

		//控件事件
		actionBarWeight.setActionBarListener(this);

		photoBucketAdapter=new PhotoBucketAdapter(photoUpImageBuckets,this);
		bucketListView.setAdapter(photoBucketAdapter);
		bucketListView.setOnItemClickListener(this);
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PhotoUpImageBucket photoUpImageBucket=photoBucketAdapter.getItem(position);
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		// The caller reads the choice under the key "bucketId".
		bundle.putSerializable("bucketId", photoUpImageBucket.getBucketId());
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onLeftClick(View v) {
		//do nothing
	}

	@Override
	public void onCenterClick(View v) {
		//do nothing
	}

	@Override
	public void onRightClick(View v) {//返回，什么也不做
		Intent intent=new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}
}
