/*
 * Lets a user compose a dynamic post from text and picked photos, then posts it in up to two
 * network steps. The action bar's right button runs createMessage, which makes one UUID per picked
 * path, posts the text with those UUIDs, and fills the shared message object. When that post
 * succeeds, its first id is stored in message. If photos exist, createPics then posts the UUIDs
 * with the file paths, and its reply's first message id replaces the stored one. The last
 * successful step returns message as "newMessage" with RESULT_OK and finishes. Photo-grid edits
 * come back through onActivityResult from the picker and preview screens.
 */
package mtx.andorid.mtxschool.homemanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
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
import mtx.andorid.mtxschool.homemanager.request.MessageAddPicRequest;
import mtx.andorid.mtxschool.homemanager.request.MessageAddRequest;
import mtx.andorid.mtxschool.photomanager.activity.PhotoPreviewActivity;
import mtx.andorid.mtxschool.photomanager.activity.PhotoSelectActivity;
import mtx.andorid.mtxschool.photomanager.entity.Image;
import mtx.andorid.mtxschool.usermanager.datasource.UserInfoSharePreference;
import mtx.andorid.mtxschool.weight.ActionBarWeight;

public class CreateMessageActivity extends BaseActivity {
	/**
	 * Request codes that onActivityResult switches on to tell the picker's result from the
	 * preview's result; they must differ.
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
	 * Picked photo paths in grid order. picUuidList is built from it by index, and it is replaced
	 * whole by each picker result.
	 */
	private ArrayList<String> imagePaths = new ArrayList<>();// 图片file路径

	/**
	 * Reused for every send. createMessage overwrites its text, author and type, and the callbacks
	 * set its id and pictures before it goes back to the caller.
	 */
	private AppMultimediaMessage message = new AppMultimediaMessage();
	// 创建动态
	private MessageAddRequest<List<Long>> messageAddRequest;
	private ClassRequestCallback<List<Long>> addMessageCallback = new ClassRequestCallback<List<Long>>() {

		@Override
		public TypeToken<List<Long>> getTypeToken() {
			return new TypeToken<List<Long>>() {
			};
		}

		@Override
		public void onStart() {
			super.onStart();
            // Shows a progress HUD before the post starts; unlike the notice screen, this call
            // passes no mask type.
            SVProgressHUD.showWithStatus(CreateMessageActivity.this, "根据当前网络状态\r\n可能需要一小段时间");
		}

		@Override
		public void onSuccess(ResponseData<List<Long>> object) {
			// Success needs the "SUCCESS" code and non-null data. The first returned id is stored
			// at once, so message already holds it before the picture step runs.
			if (object.getCode().equals("SUCCESS") && object.getData() != null) {
				message.setMessageId(object.getData().get(0));
				// With photos, finishing is left to addPicCallback, which overwrites the id from
				// the picture reply.
				if (imagePaths != null && imagePaths.size() > 0) {
					createPics();
				} else {
					SVProgressHUD.showSuccessWithStatus(CreateMessageActivity.this, "上传成功");
					Intent intent = new Intent();
					message.setMessageId(object.getData().get(0));
					intent.putExtra("newMessage", message);
					setResult(RESULT_OK, intent);
					finish();
				}

			} else {
				// On failure the screen stays open and imagePaths is untouched, so another tap
				// reruns createMessage with fresh UUIDs.
				SVProgressHUD.showErrorWithStatus(CreateMessageActivity.this, object.getUsrMsg());
			}
			dismiss();
		}

		@Override
		public void onFailure(int errorNo, BaseException error, String responseString) {
			super.onFailure(errorNo, error, responseString);
			SVProgressHUD.showErrorWithStatus(CreateMessageActivity.this, "网络连接不稳定");
		}
	};
	// 上传图片
	private MessageAddPicRequest<List<AppMultimediaMessage>> messageAddPicRequest;
	private ClassRequestCallback<List<AppMultimediaMessage>> addPicCallback;
	/**
	 * UUIDs matched by index to imagePaths. createMessage must fill it before createPics reads it.
	 */
	private List<String> picUuidList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resizes the window when the soft keyboard opens, so the edit box and grid stay visible
		// above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_create_message);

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
				// Blocks the send only when the text is blank by StringUtil.isNull and there are
				// no photos. Either one alone is enough to post.
				if (StringUtil.isNull(editText.getText().toString()) && imagePaths.size() == 0) {
					ToastUtil.show("请勿发布空动态");
				} else {
					createMessage();
				}
			}
		});
		// 加载网格视图数据
		adapter = new MessageGridViewAdapter(this, imagePaths);
		// Gives each grid cell a quarter of the measured grid width, so an 800 px grid gives 200
		// px cells. It runs once, because the listener unregisters itself on the first layout
		// pass.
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
				// The position equal to imagePaths.size() is one past the last photo and opens the
				// picker; with 2 photos, position 2 adds and positions 0 or 1 preview.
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

	/**
	 * 处理预览
	 */
	private void onClickPreview(int position) {

		//把paths string 转换成 Image
		ArrayList<Image> paths = new ArrayList<>();
		// Each path becomes an Image already marked selected, so the preview begins with all
		// photos kept and opens at the tapped position.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case IMAGE_CODE_ADD://add pictures
					// The picker was seeded with these paths and returns the whole selection, so
					// the list is cleared before the result is added.
					imagePaths.clear();
					imagePaths.addAll(data.getExtras().getStringArrayList("respFilePath"));
					adapter.notifyDataSetChanged();
					break;
				case IMAGE_CODE_PREVIEW://delete pictures
					// The preview sends back its images under "imagePaths"; the adapter keeps the
					// ones still selected.
					adapter.resolveNewPaths((ArrayList<Image>) data.getExtras().getSerializable("imagePaths"));
					break;
			}
		}
	}

	/**
	 * 创建动态，并返回消息类
	 */
	private void createMessage() {
		// 生成uuid
		// A send tapped again after a failure starts a fresh list, one UUID per current picture.
		picUuidList.clear();
		for (String path : imagePaths) {
			// The loop variable is unused; one new UUID is made per picked photo, so 3 photos give
			// 3 UUIDs in the same order.
			picUuidList.add(new String(UUID.randomUUID().toString()));
		}
		MapRequestData requestData = new MapRequestData();
		// The title is fixed and there is no noticeType field. Only UUIDs go in this post, and the
		// files follow in createPics.
		requestData.add("title", "Default");
		requestData.add("content", editText.getText().toString());
		requestData.add("pictureList", picUuidList);

		UserInfoSharePreference sharePreference = UserInfoSharePreference.getInstance();
		// Fills the copy that is handed back on success, with the author's name, avatar and id
		// read from UserInfoSharePreference and the type set to "DYNAMIC".
		message.setMessageContent(editText.getText().toString());
		message.setLastUpdateDate(System.currentTimeMillis());
		message.setCreatedByName(sharePreference.getUserInfoInSP().getNickName());
		message.setCreatedByResourceUuid(sharePreference.getUserInfoInSP().getHeadImgResourceUuid());
		message.setLocal(true);
		message.setCreatedBy(sharePreference.getUserIdInSP());
		message.setMessageType("DYNAMIC");

		messageAddRequest = new MessageAddRequest<>(addMessageCallback, requestData);
		messageAddRequest.doPost();
	}

	/**
	 * 添加多张图片
	 */
	private void createPics() {
		addPicCallback = new ClassRequestCallback<List<AppMultimediaMessage>>() {

			@Override
			public TypeToken<List<AppMultimediaMessage>> getTypeToken() {
				return new TypeToken<List<AppMultimediaMessage>>() {
				};
			}

			@Override
			public void onSuccess(ResponseData<List<AppMultimediaMessage>> object) {
				// Success also needs a non-empty reply list, and its first message's id replaces
				// the id set by the first step.
				if ("SUCCESS".equals(object.getCode()) && object.getData() != null && !object.getData().isEmpty()) {
					SVProgressHUD.showSuccessWithStatus(CreateMessageActivity.this, "上传成功");
					Intent intent = new Intent();
					message.setMessageId(object.getData().get(0).getMessageId());
					intent.putExtra("newMessage", message);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					SVProgressHUD.showErrorWithStatus(CreateMessageActivity.this, object.getUsrMsg());
				}
			}

			@Override
			public void onFailure(int errorNo, BaseException error, String responseString) {
				super.onFailure(errorNo, error, responseString);
				SVProgressHUD.showErrorWithStatus(CreateMessageActivity.this, "网络不稳定，图片上传失败");
			}
		};
		List<AppMultimediaMessage.MessagePicResource> picResources = new ArrayList<>();
		// When picUuidList is empty, nothing is sent and message's picture list is left unchanged.
		if (picUuidList.size() > 0) {
			for (String path : imagePaths) {
				// Each resource uses the path for both its origin and thumb fields.
				AppMultimediaMessage.MessagePicResource picResource = new AppMultimediaMessage.MessagePicResource();
				picResource.setOriginPictureResourceUuid(path);
				picResource.setThumbPictureResourceUuid(path);
				picResources.add(picResource);
			}
			MapRequestData requestData = new MapRequestData();
			// picList and filePath are sent as parallel lists, pairing the UUID at index i with
			// the path at index i.
			requestData.add("picList", picUuidList);
			requestData.add("filePath", imagePaths);
			message.setPictureList(picResources);
			messageAddPicRequest = new MessageAddPicRequest<>(addPicCallback, requestData);
			messageAddPicRequest.doPost();
		}
	}

}
