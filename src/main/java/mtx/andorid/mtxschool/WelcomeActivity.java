/*
 * Decides, one second after the welcome screen appears, where the app goes next. On the first
 * launch it stores a false isFirst flag in the app-user preferences and opens the guidance screen.
 * Later launches read the saved phone and the password UserManage keeps for it, post them as a
 * login request, and let the callback open MainActivity or LoginActivity. Every branch calls
 * finish, so this screen does not stay on the back stack.
 */
package mtx.andorid.mtxschool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import common.exception.BaseException;
import common.requset.clz.ClassRequestCallback;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.ui.activity.BaseActivity;

import java.util.List;

import mtx.andorid.MtxSchool;
import mtx.andorid.R;
import mtx.andorid.mtxschool.systemmanager.datasource.MtxLog;
import mtx.andorid.mtxschool.systemmanager.datasource.UserManage;
import mtx.andorid.mtxschool.usermanager.activity.GuidanceActivity;
import mtx.andorid.mtxschool.usermanager.activity.LoginActivity;
import mtx.andorid.mtxschool.usermanager.datasource.UserInfoSharePreference;
import mtx.andorid.mtxschool.usermanager.entity.AppUser;
import mtx.andorid.mtxschool.usermanager.request.LoginRequest;

/**
 * 
 * description：欢迎页
 *
 */
public class WelcomeActivity extends BaseActivity {
	public static final String TAG = WelcomeActivity.class.getName();

	/**
	 * Injected by ViewUtils.inject in onCreate, which must run before init because init posts on
	 * this view.
	 */
	@ViewInject(R.id.welcome_image)
	private ImageView welcomeImage;

	private Context mContext;

	private LoginRequest<List<AppUser>> loginRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		ViewUtils.inject(this);
		mContext = this;
		init();
	}

	private void init() {

		// postDelayed runs the check on the UI thread after 1000 ms, so startActivity and finish
		// are called from the main thread.
		welcomeImage.postDelayed(new Runnable() {

			@Override
			public void run() {
				SharedPreferences appShare = getSharedPreferences(
						MtxSchool.DB_MARK_APP_USER, Context.MODE_PRIVATE);
				// A missing key reads as true, so a fresh install takes the guidance path.
				boolean isFirst = appShare.getBoolean("isFirst", true);
				if (isFirst) {
					// The flag is written before leaving, so the guidance screen is shown only
					// while the stored preferences lack it.
					appShare.edit().putBoolean("isFirst", false).commit();
					Intent intent = new Intent(mContext, GuidanceActivity.class);
					startActivity(intent);
					finish();
				} else {
					UserInfoSharePreference sharePreference = UserInfoSharePreference
							.getInstance();
					String userPhone = sharePreference.getUserInfoInSP()
							.getUserPhone();
					String password = UserManage.getInstance()
							.getPasswordByUserPhone(userPhone,
									WelcomeActivity.this);
					MapRequestData requestData = new MapRequestData();
					requestData.add("username", userPhone);
					requestData.add("password", password);
					loginRequest = new LoginRequest<List<AppUser>>(callback,
							requestData);
					loginRequest.doPost();
				}
			}
		}, 1000);

	}

	/**
	 * As a field initializer this runs before onCreate, so the callback exists when the delayed
	 * runnable builds the request.
	 */
	private ClassRequestCallback<List<AppUser>> callback = new ClassRequestCallback<List<AppUser>>() {

		@Override
		public TypeToken<List<AppUser>> getTypeToken() {
			return new TypeToken<List<AppUser>>() {
			};
		}

		@Override
		public void onSuccess(ResponseData<List<AppUser>> result) {
			// Any code other than SUCCESS, or a null or empty user list, sends the user to the
			// login screen.
			if ("SUCCESS".equals(result.getCode())) {
				if (result.getData() == null || result.getData().size() <= 0) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					// Only the first returned user is kept. It replaces the stored user info, and
					// an automatic-login log entry is written before MainActivity opens.
					AppUser appUser = result.getData().get(0);
					UserInfoSharePreference.getInstance().saveUserInfoInSP(
							appUser);
					MtxLog.saveLoginLog(appUser, "loginAuto");
					Intent intent = new Intent(mContext, MainActivity.class);
					startActivity(intent);
					finish();
				}

			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}

		@Override
		public void onFailure(int code, BaseException error, String msg) {
			// Any request failure shows a toast and falls back to the login screen.
			super.onFailure(code, error, msg);
			Toast.makeText(WelcomeActivity.this, "您的密码已过期，请重新登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	};

}
