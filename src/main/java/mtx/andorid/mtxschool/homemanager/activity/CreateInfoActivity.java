/*
 * Lets a user compose a class notice from text and picked photos, then posts it in up to two
 * network steps. A tap on the action bar's right button runs createInfo, which gives each picked
 * path a fresh UUID, posts the text with those UUIDs, and fills the shared message object. If that
 * post succeeds and photos exist, createPics posts the UUIDs together with the file paths. The
 * last successful step returns message under the "newMessage" extra with RESULT_OK and finishes.
 * The photo grid is edited through the picker and preview screens, whose results reach
 * onActivityResult by request code.
 */
package mtx.andorid.mtxschool.homemanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import common.exception.BaseException;
import common.requset.clz.ClassRequestCallback;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.ui.activity.BaseActivity;
import common.util.StringUtil;
import common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mtx.andorid.R;
import mtx.andorid.mtxschool.homemanager.adapater.MessageGridViewAdapter;
import mtx.andorid.mtxschool.homemanager.entity.AppMultimediaMessage;
import mtx.andorid.mtxschool.homemanager.request.InfoAddPicRequest;
import mtx.andorid.mtxschool.homemanager.request.InfoAddRequest;
import mtx.andorid.mtxschool.photomanager.activity.PhotoPreviewActivity;
import mtx.andorid.mtxschool.photomanager.activity.PhotoSelectActivity;
import mtx.andorid.mtxschool.photomanager.entity.Image;
import mtx.andorid.mtxschool.usermanager.datasource.UserInfoSharePreference;
import mtx.andorid.mtxschool.weight.ActionBarWeight;

public class CreateInfoActivity extends BaseActivity {

	/**
	 * Request codes that let onActivityResult tell a picker result from a preview result, so the
	 * two values must stay distinct.
	 */
	private final static int IMAGE_CODE_ADD = 0;//增加
	private final static int IMAGE_CODE_PREVIEW = 1;//预览

	@ViewInject(R.id.action_bar)
	private ActionBarWeight actionbar;// 标题栏
	@ViewInject(R.id.info_content_text)
	private EditText editText;// edit
	@ViewInject(R.id.create_info_grid_view)
	private GridView gridView;// 九宫格

	private MessageGridViewAdapter adapter;

	/**
	 * Paths of the photos picked so far, in grid order. Picker results replace it, the send check
	 * reads it, and its order lines up index by index with picUuidList.
	 */
	private ArrayList<String> imagePaths = new ArrayList<>();// 图片file路径

	/**
	 * One message object serves every send in this activity's life. createInfo overwrites its
	 * text, author and type, createPics sets its pictures, and a callback sets the server id
	 * before it is returned.
	 */
	private AppMultimediaMessage message = new AppMultimediaMessage();

	// 创建通知
	private InfoAddRequest<List<Long>> infoAddRequest;
	/**
	 * Handles the reply to the notice post. The reply data is a list of ids, and its first element
	 * becomes the message id when no photos follow.
	 */
	private ClassRequestCallback<List<Long>> infoAddCallback = new ClassRequestCallback<List<Long>>() {

		@Override
		public TypeToken<List<Long>> getTypeToken() {
			return new TypeToken<List<Long>>() {
			};
		}

		@Override
		public void onSuccess(ResponseData<List<Long>> object) {
			// Success needs both the "SUCCESS" code and non-null data. Anything else shows the
			// server's user message and keeps the screen open, so the user can send again.
			if ("SUCCESS".equals(object.getCode()) && object.getData() != null) {
				// With photos the result is not returned here: createPics runs next, and its
				// callback sets the id and finishes.
				if (imagePaths != null && imagePaths.size() > 0) {
					createPics();
				} else {
					SVProgressHUD.showSuccessWithStatus(CreateInfoActivity.this, "上传成功");
					Intent intent = new Intent();
					message.setMessageId(object.getData().get(0));
					intent.putExtra("newMessage", message);
					setResult(RESULT_OK, intent);
					finish();
				}

			} else {
				SVProgressHUD.showErrorWithStatus(CreateInfoActivity.this, object.getUsrMsg());
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			// Shows a progress HUD with a black mask before the post starts.
			SVProgressHUD.showWithStatus(CreateInfoActivity.this, "根据当前网络状态\r\n可能需要一小段时间",
					SVProgressHUD.SVProgressHUDMaskType.Black);
		}

		@Override
		public void onFailure(int errorNo, BaseException error, String responseString) {
			super.onFailure(errorNo, error, responseString);
			SVProgressHUD.showErrorWithStatus(CreateInfoActivity.this, "网络连接不稳定");
		}
	};

	// 添加图片
	private InfoAddPicRequest<List<AppMultimediaMessage>> infoAddPicRequest;
	private ClassRequestCallback<List<AppMultimediaMessage>> addPicCallback;
	/**
	 * Holds one UUID per entry of imagePaths, in the same index order. createInfo fills it and
	 * createPics reads it, so createInfo must run first.
	 */
	private List<String> picUuidList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_info);

		ViewUtils.inject(this);
		actionbar.getmRightTextView()
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_radio_yellow_btn));
		actionbar.setActionBarListener(new ActionBarWeight.ActionBarClickListener() {
			@Override
			public void onLeftClick(View v) {

			}

			@Override
			public void onCenterClick(View v) {

			}

			@Override
			public void onRightClick(View v) {
				// Sending is refused only when StringUtil.isNull finds the text blank and no photo
				// is picked. Text alone or photos alone both go through.
				if (StringUtil.isNull(editText.getText().toString()) && imagePaths.size() == 0) {
					ToastUtil.show("请勿发布空通知");
				} else {
					createInfo();
				}
			}
		});
		adapter = new MessageGridViewAdapter(this, imagePaths);
		// Sets the cell width once the grid has a measured width, splitting it into four columns.
		// For example, a 1080 px grid gives 270 px cells. The listener removes itself after the
		// first layout, so later layouts do not reset the width.
		gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				adapter.setItemWidth(gridView.getWidth() / 4);
				gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position equal to the photo count, one past the last photo, opens the picker
				// seeded with the current paths. With 3 photos, position 3 adds and positions 0 to
				// 2 preview.
				if (imagePaths.size() == position) {
					// determine last position
					Intent intent = new Intent(view.getContext(), PhotoSelectActivity.class);
					intent.putStringArrayListExtra("default_select", imagePaths);//set default paths
					startActivityForResult(intent, IMAGE_CODE_ADD);
				} else {
					onClickPreview(position);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case IMAGE_CODE_ADD://add picture
					// Replaces the list rather than appending, because the picker was given the
					// current paths as its default selection.
					imagePaths.clear();
					imagePaths.addAll(data.getExtras().getStringArrayList("respFilePath"));
					adapter.notifyDataSetChanged();
					break;
				case IMAGE_CODE_PREVIEW://delete pictures
					// The preview returns its images under "imagePaths" and the adapter keeps the
					// ones still selected.
					adapter.resolveNewPaths((ArrayList<Image>) data.getExtras().getSerializable("imagePaths"));
					break;
			}
		}
	}

	/**
	 * 创建通知，并返回消息类
	 */
	private void createInfo() {
		// 生成uuid
		// A send tapped again after a failure starts a fresh list, one UUID per current picture.
		picUuidList.clear();
		// The path itself is unused; the loop only makes the UUID count match the photo count, so
		// 2 photos give 2 UUIDs.
		for (String path : imagePaths) {
			picUuidList.add(UUID.randomUUID().toString());
		}
		MapRequestData requestData = new MapRequestData();
		// The title is fixed and noticeType is "CLASS". This post carries only the UUIDs; the
		// files are sent later by createPics.
		requestData.add("title", "Default");
		requestData.add("content", editText.getText().toString());
		requestData.add("noticeType", "CLASS");
		requestData.add("pictureList", picUuidList);

		UserInfoSharePreference sharePreference = UserInfoSharePreference.getInstance();
		// Fills the local copy that is returned on success. The viewed count starts at zero, and
		// the author data is read from UserInfoSharePreference.
		message.setMessageContent(editText.getText().toString());
		message.setLastUpdateDate(System.currentTimeMillis());
		message.setCreatedBy(sharePreference.getUserIdInSP());
		message.setMessageType("NOTICE");
		message.setIsShowViewedCount(true);
		message.setViewedCount(0L);
		message.setCreatedByName(sharePreference.getUserInfoInSP().getNickName());
		message.setCreatedByResourceUuid(sharePreference.getUserInfoInSP().getHeadImgResourceUuid());
		message.setLocal(true);

		infoAddRequest = new InfoAddRequest<>(infoAddCallback, requestData);
		infoAddRequest.doPost();
	}

	/**
	 * Second step, called only from infoAddCallback after a successful notice post while photos
	 * are picked.
	 */
	private void createPics() {
		// Builds one resource per path, with both the origin and thumb fields set to that path. If
		// picUuidList is empty, message gets an empty list but the request is still sent.
		List<AppMultimediaMessage.MessagePicResource> picResources = new ArrayList<>();
		if (picUuidList.size() > 0) {
			for (String path : imagePaths) {
				AppMultimediaMessage.MessagePicResource picResource = new AppMultimediaMessage.MessagePicResource();
				picResource.setOriginPictureResourceUuid(path);
				picResource.setThumbPictureResourceUuid(path);
				picResources.add(picResource);
			}
		}
		message.setPictureList(picResources);

		addPicCallback = new ClassRequestCallback<List<AppMultimediaMessage>>() {

			@Override
			public TypeToken<List<AppMultimediaMessage>> getTypeToken() {
				return new TypeToken<List<AppMultimediaMessage>>() {
				};
			}

			@Override
			public void onSuccess(ResponseData<List<AppMultimediaMessage>> object) {
				// Success here also needs a non-empty list. The first message in that list
				// supplies the id, which is copied into message before it is returned.
				if ("SUCCESS".equals(object.getCode()) && object.getData() != null && !object.getData().isEmpty()) {
					SVProgressHUD.showSuccessWithStatus(CreateInfoActivity.this, "上传成功");
					Intent intent = new Intent();
					message.setMessageId(object.getData().get(0).getMessageId());
					intent.putExtra("newMessage", message);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					SVProgressHUD.showErrorWithStatus(CreateInfoActivity.this, object.getUsrMsg());
				}
			}

			@Override
			public void onFailure(int errorNo, BaseException error, String responseString) {
				super.onFailure(errorNo, error, responseString);
				SVProgressHUD.showErrorWithStatus(CreateInfoActivity.this, "网络不稳定，图片上传失败");
			}
		};

		// picList and filePath are parallel lists: the UUID at index i was made for the path at
		// index i in createInfo.
		MapRequestData requestData = new MapRequestData();
		requestData.add("picList", picUuidList);
		requestData.add("filePath", imagePaths);
		infoAddPicRequest = new InfoAddPicRequest<>(false, addPicCallback, requestData);
		infoAddPicRequest.doPost();
	}

	/**
	 * 处理预览
	 */
	private void onClickPreview(int position) {

		//把paths string 转换成 Image
		ArrayList<Image> paths = new ArrayList<>();
		// Wraps every path as an Image marked selected, so the preview starts with all photos
		// kept; position opens it on the tapped photo.
		for (int i = 0; i < imagePaths.size(); i++) {
			Image image = new Image(imagePaths.get(i));
			image.setIsSelected(true);
			paths.add(image);
		}

		Intent intent = new Intent(this, PhotoPreviewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("imagePaths", paths);
		bundle.putInt("position", position);
		bundle.putString("model", "selector");
		intent.putExtras(bundle);
		startActivityForResult(intent, IMAGE_CODE_PREVIEW);
	}
}
