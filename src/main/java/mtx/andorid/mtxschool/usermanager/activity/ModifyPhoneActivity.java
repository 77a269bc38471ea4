/*
 * Drives a verification-code step for either changing the user's phone or resetting a forgotten
 * password, chosen by the intent's mode. Tapping the code button disables it and posts the phone
 * number; a SUCCESS reply starts a background thread that counts down once a second and posts each
 * value to a Handler, which relabels the button and re-enables it at zero. Submit posts the phone
 * and typed code. In phone mode a passing check saves the new phone and closes; in password mode
 * it opens ModifyPasswordActivity with the phone and code. The countdown state lives in waitTime
 * and timeThread, shared by the thread, the handler and onDestroy.
 */
package mtx.andorid.mtxschool.usermanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import common.requset.clz.ClassRequestCallback;
import common.requset.clz.MapRequestData;
import common.requset.clz.ResponseData;
import common.ui.activity.BaseActivity;
import common.util.ToastUtil;

import java.util.List;

import mtx.andorid.MtxSchool;
import mtx.andorid.R;
import mtx.andorid.mtxschool.usermanager.datasource.UserInfoSharePreference;
import mtx.andorid.mtxschool.usermanager.entity.ValidEntity;
import mtx.andorid.mtxschool.usermanager.request.SendPasswordChangeRequest;
import mtx.andorid.mtxschool.usermanager.request.SendPhoneChangeCodeRequest;
import mtx.andorid.mtxschool.usermanager.request.ValidCodeRequest;
import mtx.andorid.mtxschool.usermanager.request.ValidPhoneChangeRequest;
import mtx.andorid.mtxschool.weight.ActionBarWeight;

public class ModifyPhoneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Opened by the user's own phone change; the code is checked together with the stored user id.
     */
    public static final String MODEL_CHANGE_PHONE = "changePhone";
    /**
     * Opened from the login screen's forget-password link; a passing code leads to
     * ModifyPasswordActivity.
     */
    public static final String MODEL_CHANGE_PASSWORD = "changePassword";
    @ViewInject(R.id.get_verify_code_button)
    private Button getVerifyCode;
    @ViewInject(R.id.modify_phone_tv)
    private TextView phoneNumber;
    @ViewInject(R.id.modify_phone_verify_code)
    private EditText verifyCode;
    @ViewInject(R.id.submit)
    private Button submit;
    @ViewInject(R.id.my_info_actionbar)
    private ActionBarWeight actionBarWeight;
    /**
     * Seconds before the code button is usable again after a code is sent.
     */
    private static final int WAIT_TIME = 60;
    private String MODEL;
    private String phoneNumberStr;
    private String verifyCodeStr;
    /**
     * Decremented by the countdown thread and reset to WAIT_TIME by waitStatus before each new
     * thread starts.
     */
    private int waitTime = WAIT_TIME;
    private Thread timeThread;
    private SendPhoneChangeCodeRequest<Void> sendPhoneChangeCodeRequest;
    private ValidPhoneChangeRequest<List<ValidEntity>> validPhoneChangeRequest;
    private SendPasswordChangeRequest<Void> sendPasswordChangeRequest;
    private ValidCodeRequest<List<ValidEntity>> validCodeRequest;
    /**
     * 时间延时操作线程
     */
    private Runnable timeSleepRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                while (waitTime > 0) {
                    Thread.sleep(1000);
                    waitTime--;
                    // Each tick gets its own Message whose Bundle carries the remaining seconds
                    // under "time", which handleMessage reads back.
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("time", waitTime);
                    message.setData(bundle);
                    timeHandler.sendMessage(message);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * 处理UI更新
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int time = msg.getData().getInt("time");
            // Non-zero values relabel the button with the seconds left; the final 0 restores the
            // normal enabled state.
            if (time != 0) {
                getVerifyCode.setText(time + "秒后重发");
            } else {
                normalStatus();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        ViewUtils.inject(this);
        // The mode also picks the title; any other value leaves the action bar text as laid out
        // and makes both buttons post nothing.
        MODEL = getIntent().getStringExtra(MtxSchool.INTENT_MODEL);
        getVerifyCode.setOnClickListener(this);
        submit.setOnClickListener(this);
        if (MODEL_CHANGE_PHONE.equals(MODEL)) {
            actionBarWeight.setCenterText("修改手机号");
        } else if (MODEL_CHANGE_PASSWORD.equals(MODEL)) {
            actionBarWeight.setCenterText("忘记密码");
        }
    }

    /**
     * 获取验证码回调
     */
    private ClassRequestCallback<Void> callback = new ClassRequestCallback<Void>() {
        @Override
        public TypeToken<Void> getTypeToken() {
            return new TypeToken<Void>() {
            };
        }

        @Override
        public void onSuccess(ResponseData<Void> result) {
            if ("SUCCESS".equals(result.getCode())) {
                waitStatus();
                ToastUtil.show(result.getUsrMsg());
            } else {
                ToastUtil.show(result.getUsrMsg());
                normalStatus();
            }
        }
    };

    /**
     * 验证提交结果
     */
    private ClassRequestCallback<List<ValidEntity>> validCallback = new ClassRequestCallback<List<ValidEntity>>() {
        @Override
        public TypeToken<List<ValidEntity>> getTypeToken() {
            return new TypeToken<List<ValidEntity>>() {
            };
        }

        @Override
        public void onSuccess(ResponseData<List<ValidEntity>> result) {
            if ("SUCCESS".equals(result.getCode())) {
                if (result.getData() != null && result.getData().get(0).isResult()) {
                    // Stores the number captured at submit time, so the stored phone follows the
                    // successful change.
                    UserInfoSharePreference.getInstance().saveUserPhone(phoneNumberStr);
                    ToastUtil.show(result.getUsrMsg());
                    finish();
                } else {
                    ToastUtil.show(result.getUsrMsg());
                }
            } else {
                ToastUtil.show(result.getUsrMsg());
            }
        }
    };


    /**
     * Password-mode code request; same countdown-or-reset rule as the phone-mode callback, with
     * the server message shown after either branch.
     */
    private ClassRequestCallback<Void> passwordCallback = new ClassRequestCallback<Void>() {
        @Override
        public TypeToken<Void> getTypeToken() {
            return new TypeToken<Void>() {
            };
        }

        @Override
        public void onSuccess(ResponseData<Void> result) {
            if ("SUCCESS".equals(result.getCode())) {
                waitStatus();
            } else {
                normalStatus();
            }
            ToastUtil.show(result.getUsrMsg());
        }
    };

    /**
     * Password-mode check: a true first result hands the checked phone and code to
     * ModifyPasswordActivity and closes this screen; the server message is shown in every case.
     */
    private ClassRequestCallback<List<ValidEntity>> validCodeCallback = new ClassRequestCallback<List<ValidEntity>>() {
        @Override
        public TypeToken<List<ValidEntity>> getTypeToken() {
            return new TypeToken<List<ValidEntity>>() {
            };
        }

        @Override
        public void onSuccess(ResponseData<List<ValidEntity>> result) {
            if ("SUCCESS".equals(result.getCode())) {
                if (result.getData() != null) {
                    if (result.getData().get(0).isResult()) {
                        Intent intent = new Intent(ModifyPhoneActivity.this, ModifyPasswordActivity.class);
                        intent.putExtra(MtxSchool.INTENT_MODEL, ModifyPasswordActivity.MODEL_FORGET_PASSWORD);
                        intent.putExtra(ModifyPasswordActivity.ARG_VERIFY_CODE,verifyCodeStr);
                        intent.putExtra(ModifyPasswordActivity.ARG_VERIFY_PHONE,phoneNumberStr);
                        startActivity(intent);
                        finish();
                    }
                }
            }
            ToastUtil.show(result.getUsrMsg());
        }
    };

    @Override
    public void onClick(View v) {
        // A fresh request map per click, so values from an earlier tap are never resent.
        MapRequestData requestData = new MapRequestData();
        switch (v.getId()) {
            case R.id.get_verify_code_button:
                // The button is disabled before posting, so repeat taps cannot send a second
                // request while this one is pending.
                midStatus();
                phoneNumberStr = phoneNumber.getText().toString();
                requestData.add("phoneNumber", phoneNumberStr);
                if (MODEL_CHANGE_PHONE.equals(MODEL)) {
                    sendPhoneChangeCodeRequest = new SendPhoneChangeCodeRequest<Void>(callback, requestData);
                    sendPhoneChangeCodeRequest.doPost();
                } else if (MODEL_CHANGE_PASSWORD.equals(MODEL)) {
                    sendPasswordChangeRequest = new SendPasswordChangeRequest<Void>(passwordCallback, requestData);
                    sendPasswordChangeRequest.doPost();
                }
                break;
            case R.id.submit:
                // Phone and code are captured here so the callbacks use the values that were sent.
                phoneNumberStr = phoneNumber.getText().toString();
                verifyCodeStr = verifyCode.getText().toString();
                requestData.add("phoneNumber", phoneNumberStr);
                requestData.add("verificationCode", verifyCodeStr);
                if (MODEL_CHANGE_PHONE.equals(MODEL)) {
                    // Only the phone change sends the stored user id; the password check sends
                    // just phone and code.
                    requestData.add("userId", UserInfoSharePreference.getInstance().getUserIdInSP());
                    validPhoneChangeRequest = new ValidPhoneChangeRequest<List<ValidEntity>>(validCallback, requestData);
                    validPhoneChangeRequest.doPost();
                } else if (MODEL_CHANGE_PASSWORD.equals(MODEL)) {
                    validCodeRequest = new ValidCodeRequest<List<ValidEntity>>(validCodeCallback, requestData);
                    validCodeRequest.doPost();
                }
                break;
        }
    }

    /**
     * Re-enables the code button with its normal background and label, ending the waiting state.
     */
    private void normalStatus() {
        getVerifyCode.setEnabled(true);
        getVerifyCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.get_verify_code));
        getVerifyCode.setText("获取验证码");
    }

    /**
     * Disabled look while the code request is pending.
     */
    private void midStatus() {
        getVerifyCode.setEnabled(false);
        getVerifyCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.disable_bg));
        getVerifyCode.setText("获取中...");

    }

    /**
     * Resets the counter before starting a fresh thread so each sent code gives a full 60-second
     * wait.
     */
    private void waitStatus() {
        waitTime = WAIT_TIME;
        timeThread = new Thread(timeSleepRunnable);
        timeThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the countdown, so it no longer holds this finished screen.
        if (timeThread != null) {
            timeThread.interrupt();
        }
    }
}
