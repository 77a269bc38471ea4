/*
 * Takes a new password twice, requires at least six characters and a match, then posts it by one
 * of two routes picked by the intent's mode. In modify mode the signed-in user's stored phone is
 * shown and only the new password is sent. In forget mode the phone and verification code handed
 * over by ModifyPhoneActivity are shown and sent along with it. A server SUCCESS closes the
 * screen, and every reply's user message is shown as a toast.
 */
package mtx.andorid.mtxschool.usermanager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import common.exception.BaseException;
import common.requset.clz.ClassRequestCallback;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.ui.activity.BaseActivity;
import common.util.ToastUtil;

import java.util.List;

import mtx.andorid.MtxSchool;
import mtx.andorid.R;
import mtx.andorid.mtxschool.usermanager.datasource.UserInfoSharePreference;
import mtx.andorid.mtxschool.usermanager.entity.AppUser;
import mtx.andorid.mtxschool.usermanager.entity.ValidEntity;
import mtx.andorid.mtxschool.usermanager.request.ModifyPasswordRequest;
import mtx.andorid.mtxschool.usermanager.request.ValidPasswordChangeRequest;
import mtx.andorid.mtxschool.weight.ActionBarWeight;

public class ModifyPasswordActivity extends BaseActivity implements ActionBarWeight.ActionBarClickListener {
    public static final String MODEL_MODIFY_PASSWORD = "modifyPassword";
    /**
     * Extra keys filled by ModifyPhoneActivity after the code check passes; only read in forget
     * mode.
     */
    public static final String ARG_VERIFY_PHONE = "phone";
    public static final String ARG_VERIFY_CODE = "code";
    public static final String MODEL_FORGET_PASSWORD = "forgetPassword";
    @ViewInject(R.id.submit_modify)
    private Button submitModifyButton;

    @ViewInject(R.id.modify_pwd_nw_pwd)
    private EditText nwPasswordEditText;
    @ViewInject(R.id.modify_pwd_sure_pwd)
    private EditText surePasswordEditText;
    @ViewInject(R.id.modify_pwd_username)
    private EditText userNameEditText;
    @ViewInject(R.id.my_info_actionbar)
    private ActionBarWeight actionBarWeight;
    /**
     * Read from MtxSchool.INTENT_MODEL; a value matching neither mode leaves the username field
     * empty and makes the submit button do nothing after validation.
     */
    private String MODEL;

    //验证信息
    private String verifyPhone;
    private String verifyCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        ViewUtils.inject(this);
        MODEL = getIntent().getStringExtra(MtxSchool.INTENT_MODEL);
        verifyPhone = getIntent().getStringExtra(ARG_VERIFY_PHONE);
        verifyCode = getIntent().getStringExtra(ARG_VERIFY_CODE);
        initViewInfo();
        submitModifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first, so a short or mismatched password never reaches either
                // request.
                if (validatePassword()) {
                    if (MODEL_MODIFY_PASSWORD.equals(MODEL)) {
                        modifyPasswordRequest(nwPasswordEditText.getText().toString());
                    } else if (MODEL_FORGET_PASSWORD.equals(MODEL)) {
                        modifyValidPasswordRequest(nwPasswordEditText.getText().toString());
                    }
                }
            }
        });
        nwPasswordEditText.requestFocus();
    }

    /**
     * 初始化视图信息
     */
    private void initViewInfo() {
        if (MODEL_MODIFY_PASSWORD.equals(MODEL)) {
            // Modify mode reads the stored user, so it expects a user to have been saved by a
            // prior login. Only this mode registers the action bar listener, whose three handlers
            // do nothing.
            AppUser appUser = UserInfoSharePreference.getInstance().getUserInfoInSP();
            userNameEditText.setText(appUser.getUserPhone());
            actionBarWeight.setActionBarListener(this);
        } else if (MODEL_FORGET_PASSWORD.equals(MODEL)) {
            userNameEditText.setText(verifyPhone);
        }
    }


    /**
     * 验证密码
     */
    private boolean validatePassword() {
        // Example: "abc12" (5 characters) fails the length test; "abc123" with confirmation
        // "abc124" passes the length test but fails the match; "abc123" twice passes.
        boolean isPass = true;
        String nwPwd = nwPasswordEditText.getText().toString();
        String surePwd = surePasswordEditText.getText().toString();
        if (nwPwd == null || nwPwd.length() < 6) {
            ToastUtil.show("密码应该是长度大于6为的数字字符组合");
            isPass = false;
        } else if (!nwPwd.equals(surePwd)) {
            ToastUtil.show("两次输入的密码不一致");
            isPass = false;
        }
        return isPass;
    }

    /**
     * 修改密码
     */
    private void modifyPasswordRequest(String password) {
        // Void type: the reply's data is not used, only its code and user message.
        ClassRequestCallback<Void> classRequestCallback = new ClassRequestCallback<Void>() {
            @Override
            public TypeToken<Void> getTypeToken() {
                return new TypeToken<Void>() {
                };
            }

            @Override
            public void onSuccess(ResponseData<Void> result) {
                if ("SUCCESS".equals(result.getCode())) {
                    // The server message is shown in both branches; only SUCCESS closes the
                    // screen.
                    ToastUtil.show(result.getUsrMsg());
                    finish();
                } else {
                    ToastUtil.show(result.getUsrMsg());
                }
            }

            @Override
            public void onFailure(int code, BaseException error, String msg) {
                // The base failure handling runs first, then a network error toast; the screen
                // stays open.
                super.onFailure(code, error, msg);
                ToastUtil.show("网络连接异常");

            }
        };
        MapRequestData requestData = new MapRequestData();
        // Only the new password is posted, with no username or old password in the request.
        requestData.add("password", password);
        ModifyPasswordRequest<Void> modifyPasswordRequest = new ModifyPasswordRequest<Void>(classRequestCallback, requestData);
        modifyPasswordRequest.doPost();
    }

    private void modifyValidPasswordRequest(String password) {
        ClassRequestCallback<List<ValidEntity>> classRequestCallback = new ClassRequestCallback<List<ValidEntity>>() {
            @Override
            public TypeToken<List<ValidEntity>> getTypeToken() {
                return new TypeToken<List<ValidEntity>>() {
                };
            }

            @Override
            public void onSuccess(ResponseData<List<ValidEntity>> result) {
                if ("SUCCESS".equals(result.getCode())) {
                    if (result.getData() != null) {
                        // Closes only when the code is SUCCESS and the first entry's result flag
                        // is true; the server message is shown whether or not the screen closes.
                        if (result.getData().get(0).isResult()) {
                            finish();
                        }
                    }
                }
                ToastUtil.show(result.getUsrMsg());
            }
        };
        MapRequestData requestData = new MapRequestData();
        // The phone and code come from the extras passed by ModifyPhoneActivity, not from the
        // fields on this screen.
        requestData.add("phoneNumber", verifyPhone);
        requestData.add("password", password);
        requestData.add("verificationCode", verifyCode);
        ValidPasswordChangeRequest<List<ValidEntity>> validPasswordChangeRequest = new ValidPasswordChangeRequest<List<ValidEntity>>(classRequestCallback, requestData);
        validPasswordChangeRequest.doPost();
    }

    /**
     * Empty: action bar taps have no effect on this screen.
     */
    @Override
    public void onLeftClick(View view) {

    }

    @Override
    public void onCenterClick(View view) {

    }

    @Override
    public void onRightClick(View view) {

    }
}
