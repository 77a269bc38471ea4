/*
 * Runs the sign-in screen: it fills a phone-number dropdown from saved users, posts the typed
 * username and password, and on a SUCCESS reply stores the first returned user and opens
 * MainActivity. onCreate binds the annotated views and builds the dropdown, then onResume starts
 * an update check. Clicks reach onClick through the @OnClick binding, and the login button clears
 * stored user info before checking the fields and posting. The forget-password link starts the
 * SMS-code reset in ModifyPhoneActivity.
 */
package mtx.andorid.mtxschool.usermanager.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import common.exception.BaseException;
import common.requset.clz.ClassRequestCallback;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.ui.activity.BaseActivity;
import common.util.StringUtil;
import common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import mtx.andorid.MtxSchool;
import mtx.andorid.R;
import mtx.andorid.mtxschool.MainActivity;
import mtx.andorid.mtxschool.systemmanager.datasource.MtxLog;
import mtx.andorid.mtxschool.systemmanager.datasource.UserManage;
import mtx.andorid.mtxschool.usermanager.adapter.UserNameAutoAdapter;
import mtx.andorid.mtxschool.usermanager.datasource.UserInfoSharePreference;
import mtx.andorid.mtxschool.usermanager.entity.AppUser;
import mtx.andorid.mtxschool.usermanager.request.CheckUpdateAsyncTask;
import mtx.andorid.mtxschool.usermanager.request.LoginRequest;

public class LoginActivity extends BaseActivity {
    public static final String TAG = LoginActivity.class.getName();
    public static final String MODEL_KEY = "model";
    /**
     * Boolean intent extra; when true, onCreate shows the expired-login dialog before the dropdown
     * is set up.
     */
    public static final String MODEL_SHOW_AUTH_CONFIRM = "model_show_confirm";
    @ViewInject(R.id.login_btn)
    private Button loginBtn;
    @ViewInject(R.id.login_username)
    private AutoCompleteTextView loginUserName;
    @ViewInject(R.id.login_password)
    private EditText loginPassword;
    @ViewInject(R.id.forget_password)
    private TextView forgetPassword;
    @ViewInject(R.id.version_code)
    private TextView versionCode;
    private Context mContext;
    private UserNameAutoAdapter adapter;
    private List<AppUser> users = new ArrayList<AppUser>();
    /**
     * Never changed in this class, so saveUser is always told to remember the password.
     */
    private boolean isRememberPassword = true;
    private boolean isShowAuthConfirm = false;
    private boolean isLoginSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_login);
        // Must follow setContentView, because the @ViewInject fields and the @OnClick handler are
        // resolved against the inflated layout.
        ViewUtils.inject(this);
        mContext = this;
        isShowAuthConfirm = getIntent().getBooleanExtra(MODEL_SHOW_AUTH_CONFIRM, false);
        if (isShowAuthConfirm) {
            buildDialog();
        }
        // Replaces the empty initial list; this list backs the dropdown adapter and supplies the
        // login name when an entry is picked.
        users = UserManage.getInstance().getUsers();
        adapter = new UserNameAutoAdapter(this, users);
        loginUserName.setAdapter(adapter);
        loginUserName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking an entry puts that user's phone number in the username field and, if a
                // saved password for their login name is found, the password too; a null result
                // leaves the password field as it was.
                loginUserName.setText(UserManage.getInstance().getUsers().get(position).getUserPhone());
                String password = UserManage.getInstance().getPasswordByLoginName(users.get(position).getLoginName(),view.getContext());
                if (password != null ) {
                    loginPassword.setText(password);
                }
            }
        });
        initVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, on the shared thread pool rather than the serial AsyncTask queue.
        new CheckUpdateAsyncTask(mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void buildDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您的登录已过期,请重新登录");
        // A null listener means the button only closes the dialog.
        builder.setPositiveButton("好",null);
        builder.show();
    }

    @OnClick({R.id.login_username,R.id.forget_password,R.id.login_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_username:
                // Tapping the username field opens the saved-user list unless it is already open.
                if (!loginUserName.isPopupShowing()) {
                    loginUserName.showDropDown();
                }
                break;
            case R.id.login_btn:
                // Wipes every stored user preference before the fields are checked, so the
                // previous user's stored info is gone whatever the outcome.
                UserInfoSharePreference.getInstance().sharedPreferences.edit().clear().commit();
                if (validateLocal()) {
                    loginReq();
                } else {
                    Toast.makeText(getApplicationContext(),"账号名或者密码为空",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.forget_password:
                // Opens ModifyPhoneActivity in password mode, the first step of a reset by
                // verification code.
                Intent intent = new Intent(this, ModifyPhoneActivity.class);
                intent.putExtra(MtxSchool.INTENT_MODEL,ModifyPhoneActivity.MODEL_CHANGE_PASSWORD);
                startActivity(intent);
                break;
        }
    }

    /**
     * Shows the version name as "v" plus versionName; if the package lookup throws, the stack
     * trace is printed and the label keeps its layout text.
     */
    public void initVersion() {
        PackageManager packageManager = MtxSchool.getContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(MtxSchool.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            versionCode.setText("v" + packageInfo.versionName);
        }
    }

    /**
     * 本地登录验证 不为空
     */
    private boolean validateLocal() {
        // Fails when StringUtil.isNull reports either the username or the password text, so both
        // must be filled before a request is sent.
        if (StringUtil.isNull(loginUserName.getText().toString()) || StringUtil.isNull(loginPassword.getText().toString())) {
            return false;
        }
        return true;
    }

    /**
     * Holds the most recent login request; each tap of the login button replaces it.
     */
    private LoginRequest<List<AppUser>> loginRequest;

    /**
     * 登录请求
     */
    private void loginReq() {
        ClassRequestCallback<List<AppUser>> loginCallBack = new ClassRequestCallback<List<AppUser>>() {
            @Override
            public TypeToken<List<AppUser>> getTypeToken() {
                // The anonymous TypeToken subclass keeps the List<AppUser> type at runtime so Gson
                // can parse the reply's data into that list.
                return new TypeToken<List<AppUser>>() {
                };
            }

            @Override
            public void onSuccess(ResponseData<List<AppUser>> result) {
                // SUCCESS continues to navigation, FAIL shows the server's user message, and any
                // other code shows a generic failure toast.
                if ("SUCCESS".equals(result.getCode())) {
                    //保存角色ID以及姓名在SharePreference中
                    if (result.getData() != null && result.getData().size() > 0) {
                        // Only the first user in the reply is used; a null or empty list stays on
                        // this screen with no message.
                        AppUser appUser = result.getData().get(0);
                        UserInfoSharePreference.getInstance().saveUserInfoInSP(appUser);
                        //保存用户信息
                        UserManage.getInstance().saveUser(LoginActivity.this, appUser, LoginActivity.this.loginPassword.getText().toString(), isRememberPassword);
                        //保存登录信息
                        MtxLog.saveLoginLog(appUser, "loginLogin");
                        //跳转
                        Intent intent = new Intent(LoginActivity.this.mContext, MainActivity.class);
                        startActivity(intent);
                        // Finishing removes the login screen from the back stack once MainActivity
                        // has been started.
                        finish();
                    }
                } else if ("FAIL".equals(result.getCode())) {
                    Toast.makeText(LoginActivity.this, result.getUsrMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtil.show("登录失败");
                }
                // Every branch ends here, as onFailure and onCancelled also call dismiss(), so
                // each outcome of the request does so.
                dismiss();
            }

            @Override
            public void onFailure(int code, BaseException error, String msg) {
                Toast.makeText(LoginActivity.this, "网络连接异常，请检查", Toast.LENGTH_SHORT).show();
                dismiss();
            }

            @Override
            public void onCancelled() {
                dismiss();
            }
        };
        // Progress display is switched on for this callback before the request is posted.
        loginCallBack.setIsProgressShow(true, this);
        MapRequestData mapRequestData = new MapRequestData();
        // The server receives the raw field text under the keys "username" and "password".
        mapRequestData.add("username", loginUserName.getText().toString());
        mapRequestData.add("password", loginPassword.getText().toString());
        loginRequest = new LoginRequest<List<AppUser>>(loginCallBack, mapRequestData);
        loginRequest.doPost();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press sends the user to the home screen and leaves this activity in place;
        // repeated back events do nothing. Returning true for every key means no key event reaches
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 判断是否为回退键，并判断是否为按下事件
            // 返回桌面
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
        }
        return true;
    }
}
