/*
 * Security settings screen with two menu entries. Changing the phone opens ModifyPhoneActivity at
 * once, while changing the password first asks for the current password in a dialog. That password
 * is posted to the validation request. ModifyPasswordActivity opens only if the reply is SUCCESS
 * and its first boolean is true; every other outcome shows a toast.
 */
package mtx.andorid.mtxschool.usermanager.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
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
import mtx.andorid.mtxschool.usermanager.request.ValidatePasswordRequest;
import mtx.andorid.mtxschool.weight.SettingMenu;

public class SecurityActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.modify_password)
    private SettingMenu modifyPasswordMode;
    @ViewInject(R.id.modify_phone)
    private SettingMenu modifyPhoneMode;
    /**
     * A new field is created each time the dialog opens; the positive button reads its text.
     */
    private EditText editTextPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        ViewUtils.inject(this);
        modifyPasswordMode.setOnClickListener(this);
        modifyPhoneMode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both entries tag the activity they start with a mode string under
        // MtxSchool.INTENT_MODEL.
        switch (v.getId()) {
            case R.id.modify_password:
                showSurePasswordDialog();
                break;
            case R.id.modify_phone:
                Intent intent = new Intent(SecurityActivity.this, ModifyPhoneActivity.class);
                intent.putExtra(MtxSchool.INTENT_MODEL, "changePhone");
                startActivity(intent);
                break;
        }
    }

    private void showSurePasswordDialog() {
        editTextPassword = new EditText(this);
        // Text input with password masking, so the typed characters are hidden.
        editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(this)
                .setTitle("修改密码")
                .setMessage("为保障您的数据安全，修改密码前请填写原密码")
                .setView(editTextPassword)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // An empty entry closes the dialog without sending a request.
                        if (editTextPassword.getText() != null && editTextPassword.getText().length() > 0) {
                            validatePasswordRequest(editTextPassword.getText().toString());
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 验证原密码请求
     */
    private void validatePasswordRequest(String password) {
        ClassRequestCallback<List<Boolean>> classRequestCallback = new ClassRequestCallback<List<Boolean>>() {
            @Override
            public TypeToken<List<Boolean>> getTypeToken() {
                return new TypeToken<List<Boolean>>() {
                };
            }

            @Override
            public void onSuccess(ResponseData<List<Boolean>> result) {
                // A non-SUCCESS code or an empty data list shows the server's user message, and a
                // false first value shows the wrong-password toast.
                if ("SUCCESS".equals(result.getCode())) {
                    List<Boolean> resultList = result.getData();
                    if (resultList != null && resultList.size() > 0) {
                        Boolean isPasswordValid = resultList.get(0);
                        if (isPasswordValid) {
                            Intent intent = new Intent(SecurityActivity.this, ModifyPasswordActivity.class);
                            intent.putExtra(MtxSchool.INTENT_MODEL, "modifyPassword");
                            startActivity(intent);
                        } else {
                            ToastUtil.show("原始密码输入错误！");
                        }
                    } else {
                        ToastUtil.show(result.getUsrMsg());
                    }
                } else {
                    ToastUtil.show(result.getUsrMsg());
                }
            }

            @Override
            public void onFailure(int code, BaseException error, String msg) {
                // Transport or parse failures show a generic network error toast instead of a
                // server message.
                super.onFailure(code, error, msg);
                ToastUtil.show("网络连接错误!");
            }
        };
        // The password is sent under the key password in the POST data.
        MapRequestData map = new MapRequestData();
        map.add("password", password);
        ValidatePasswordRequest<List<Boolean>> request = new ValidatePasswordRequest<List<Boolean>>(classRequestCallback, map);
        request.doPost();
    }
}
