/*
 * Settings screen where four menu rows and a logout button share one click handler, which opens
 * the about, security or feedback screens, asks before clearing the cache, or logs out. The
 * clear-cache row shows the size measured on MtxSchool.BASE_SAVE_PATH, once at creation and again
 * after a confirmed clear. A confirmed clear deletes four app folders and then broadcasts a media
 * scan of the camera folder. Logging out wipes the stored user info, opens the login screen and
 * closes this one.
 */
package mtx.andorid.mtxschool.usermanager.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import common.ui.activity.BaseActivity;

import java.io.File;

import mtx.andorid.MtxSchool;
import mtx.andorid.R;
import mtx.andorid.mtxschool.systemmanager.cache.DataCleanManager;
import mtx.andorid.mtxschool.usermanager.datasource.UserInfoSharePreference;
import mtx.andorid.mtxschool.weight.SettingMenu;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	
	// 反馈
	@ViewInject(R.id.feedback_mode)
	private SettingMenu feedbackMode;
	
	// 安全设置
	@ViewInject(R.id.security_mode)
	private SettingMenu securityMode;
	
	// 清除缓存
	@ViewInject(R.id.clear_cache_mode)
	private SettingMenu clearCacheMode;
	
	// 关于
	@ViewInject(R.id.about_mode)
	private SettingMenu aboutMode;
	
	// 退出登录
	@ViewInject(R.id.logout_btn)
	private Button logoutButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Injection must follow setContentView so the annotated fields can be found in the
		// inflated layout; initView and initClearCache use those fields, so they must run after
		// it.
		ViewUtils.inject(this);
		initView();
		initClearCache();
	}
	
	@Override
	public void onClick(View v) {
		// Each case matches the id of a view that got this listener in initView; any other id
		// falls through and does nothing.
		switch (v.getId()) {
		case R.id.about_mode:
		{
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		} break;
		case R.id.security_mode:
		{
			Intent intent = new Intent(this, SecurityActivity.class);
			startActivity(intent);
		} break;
		case R.id.feedback_mode: // 反馈
		{
			Intent intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
		} break;
		case R.id.clear_cache_mode: // 清空缓存
		{
			dialog();
		} break;
		case R.id.logout_btn:
		{
			UserInfoSharePreference sharePreference = UserInfoSharePreference.getInstance();
			// The saved user info is cleared before the login screen is opened.
			sharePreference.ClearUserInfoInSP();
			// 回到登录界面重新登录
			Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
			startActivity(intent);
			// Finishing removes settings from the back stack, so Back on the login screen does not
			// return here.
			finish();
		} break;

		}
	}
	
	private void initView() {
		feedbackMode.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		clearCacheMode.setOnClickListener(this);
		aboutMode.setOnClickListener(this);
		securityMode.setOnClickListener(this);
	}
	
	/**
	 * 初始化清空缓存
	 */
	public void initClearCache() {
		try {
			// Any exception from measuring or showing the size is only printed, and the row keeps
			// the count it had.
			clearCacheMode.setMenuCount(DataCleanManager.getCacheSize(new File(MtxSchool.BASE_SAVE_PATH)));
			clearCacheMode.getMenuCount().setTextColor(getResources().getColor(R.color.drak_gray));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 清空缓存对话框
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("清除缓存可能会丢失掉一些已经保存的用户记录，是否确认？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// 清空缓存
				DataCleanManager.cleanApplicationData(SettingActivity.this, MtxSchool.PHOTO_CACHE_PATH, MtxSchool.CAMERA_PATH, MtxSchool.UPDATE_SAVE_PATH,MtxSchool.WEB_CACHE_PATH);
				
				// 更新媒体数据库
				Uri cameraUri = Uri.parse("file://" + MtxSchool.CAMERA_PATH);
				// The scan broadcast points the media scanner at the camera folder so the system's
				// media index can catch up with files deleted there.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, cameraUri);
				sendBroadcast(intent);
				
				// The shown cache size is measured again, on the same folder as initClearCache.
				try {
					clearCacheMode.setMenuCount(DataCleanManager.getCacheSize(new File(MtxSchool.BASE_SAVE_PATH)));
					clearCacheMode.getMenuCount().setTextColor(getResources().getColor(R.color.drak_gray));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}
	
}
