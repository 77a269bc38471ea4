/*
 * Shows the signed-in staff member's profile and lets the user edit and save it. On create, the
 * name, email and avatar are filled from the user stored in shared preferences. A staff detail
 * request then replaces them with server data and, when it succeeds, enables the right action-bar
 * button. That button switches between entering edit mode and submitting. Submitting copies the
 * edited fields into the loaded AppStaffInfo, serializes it to JSON and posts it; a successful
 * reply writes the name and avatar back to local storage and closes the screen. A picked avatar
 * goes to an upload service, whose broadcast supplies the image uuid used in the next save.
 */
package mtx.andorid.mtxschool.usermanager.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import common.exception.BaseException;
import common.requset.clz.ClassRequestCallback;
import common.requset.clz.ResponseData;
import common.ui.activity.BaseActivity;
import common.util.AlertUtil;
import common.util.TimeUtil;
import common.util.ToastUtil;
import common.util.XUtilImageLoader;

import java.util.List;

import mtx.andorid.R;
import mtx.andorid.mtxschool.photomanager.activity.PhotoSelectActivity;
import mtx.andorid.mtxschool.systemmanager.datasource.UserManage;
import mtx.andorid.mtxschool.usermanager.datasource.UserInfoSharePreference;
import mtx.andorid.mtxschool.usermanager.entity.AppStaffInfo;
import mtx.andorid.mtxschool.usermanager.entity.AppUser;
import mtx.andorid.mtxschool.usermanager.request.ModifyUserRequest;
import mtx.andorid.mtxschool.usermanager.request.StaffDetailRequest;
import mtx.andorid.mtxschool.usermanager.service.HeadImageUploadService;
import mtx.andorid.mtxschool.util.ResourceUtil;
import mtx.andorid.mtxschool.weight.ActionBarWeight;
import mtx.andorid.mtxschool.weight.CircleImageView;
import mtx.andorid.mtxschool.weight.SettingItem;

/**
 * 个人信息详情
 */
public class MyDetailInfoActivity extends BaseActivity implements ActionBarWeight.ActionBarClickListener {

    /**
     * Request code for the photo picker; onActivityResult handles a result only when it carries
     * this code.
     */
    public static final int REQUEST_CODE_CUT_PHOTO = 10;

    @ViewInject(R.id.user_header_item)
    private CircleImageView userHeaderImageView;
    @ViewInject(R.id.user_name_item)
    private SettingItem userNameItem;
    @ViewInject(R.id.user_email_item)
    private SettingItem userEmailItem;
    @ViewInject(R.id.user_birthday_item)
    private SettingItem userBirthdayItem;
    @ViewInject(R.id.user_sex_item)
    private SettingItem userSexItem;
    @ViewInject(R.id.my_info_actionbar)
    private ActionBarWeight actionBarWeight;

    /**
     * True while the fields are editable. It decides whether tapping the avatar opens the picker,
     * whether back shows the exit dialog, and whether the right button saves or enters edit mode.
     */
    private boolean isEditAble;
    /**
     * Cropped avatar returned by the picker, kept so the broadcast receiver can show it once the
     * upload finishes.
     */
    private Bitmap userHeadImage = null;
    /**
     * Uuid delivered by the upload broadcast. It stays null until an upload completes, and only a
     * non-null value replaces the staff's head image on save.
     */
    private String newHeadImageUuid = null;
    private XUtilImageLoader xUtilImageLoader;
    private OnReceiver onReceiver;
    /**
     * Server copy of the staff profile, taken from the first element of the detail response.
     * updateAppStaff edits it in place and posts it, and updateLocalUser reads it back.
     */
    private AppStaffInfo appStaffInfo;
    private String appStaffJson;

    private ModifyUserRequest<Void> modifyUserRequest;
    private ClassRequestCallback<Void> modifyUserCallback;
    private ClassRequestCallback<List<AppStaffInfo>> staffClassRequestCallback;
    private StaffDetailRequest<List<AppStaffInfo>> staffDetailRequest;

    /**
     * Set and cleared together with isEditAble; the left button reads it to decide whether to
     * confirm discarding edits.
     */
    private boolean isInEditModel = false;
    /**
     * Set only when the staff detail request returned at least one record; until then the right
     * button does nothing.
     */
    private boolean isLoadSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_detail_info);
        ViewUtils.inject(this);
        xUtilImageLoader = new XUtilImageLoader(this);
        // The bundled default avatar serves as both the loading and the failed-load image.
        xUtilImageLoader.getBitmapUtils().configDefaultLoadingImage(R.drawable.user_header_w_2x);
        xUtilImageLoader.getBitmapUtils().configDefaultLoadFailedImage(R.drawable.user_header_w_2x);
        // Local values are shown first so the screen is not blank while the staff request runs;
        // its reply overwrites them.
        AppUser appUser = UserInfoSharePreference.getInstance().getUserInfoInSP();
        userNameItem.getSettingItemContent().setText(appUser.getNickName());
        userEmailItem.getSettingItemContent().setText(appUser.getUserEmail());

        userHeaderImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only in edit mode, and it is asked to crop the chosen photo.
                if(isEditAble){
                    Intent intent = new Intent(MyDetailInfoActivity.this, PhotoSelectActivity.class);
                    intent.putExtra("isNeedCut", true);
                    startActivityForResult(intent, REQUEST_CODE_CUT_PHOTO);
                }
            }
        });
        // Birthday uses mode 1, and gender uses mode 2 with the two gender choices; SettingItem
        // defines what the modes do.
        userBirthdayItem.setEditTextMode(1, null);
        userSexItem.setEditTextMode(2, new String[]{"男", "女"});
        // The bundled default is shown first, then the stored avatar is loaded over it.
        xUtilImageLoader.display(userHeaderImageView, "drawable://" + R.drawable.user_header_w_2x);
        xUtilImageLoader.display(userHeaderImageView, ResourceUtil.generate(appUser.getHeadImgResourceUuid()));
        actionBarWeight.setActionBarListener(this);

        requestAppStaff();
        initReceiver();
    }

    /**
     * Builds the staff detail callback and sends a GET for the staff id stored in preferences. On
     * success the fields and action bar are filled; on failure or an empty list the edit button is
     * hidden. The callback is kept in a field while the request is in flight.
     */
    public void requestAppStaff() {
        staffClassRequestCallback = new ClassRequestCallback<List<AppStaffInfo>>() {
            @Override
            public TypeToken<List<AppStaffInfo>> getTypeToken() {
                return new TypeToken<List<AppStaffInfo>>() {
                };
            }

            @Override
            public void onSuccess(ResponseData<List<AppStaffInfo>> result) {
                // A non-SUCCESS code or null data leaves the screen unchanged and shows no
                // message.
                if ("SUCCESS".equals(result.getCode())) {
                    if (result.getData() != null) {
                        List<AppStaffInfo> appStaffInfoList = result.getData();
                        if(appStaffInfoList != null && appStaffInfoList.size() > 0){
                            appStaffInfo = appStaffInfoList.get(0);
                            userNameItem.getSettingItemContent().setText(appStaffInfo.getStaffName());
                            userEmailItem.getSettingItemContent().setText(appStaffInfo.getStaffEmail());
                            try {
                                // A birthday of 0 means unset and shows blank; any other value is
                                // formatted as yyyy-MM-dd. A NumberFormatException during
                                // formatting also blanks the field.
                                if(appStaffInfo.getStaffBirthday() != 0) {
                                    userBirthdayItem.getSettingItemContent().setText(TimeUtil.convertTimestampToTime(appStaffInfo.getStaffBirthday(), "yyyy-MM-dd"));
                                }else{
                                    userBirthdayItem.getSettingItemContent().setText("");
                                }
                            } catch (NumberFormatException e) {
                                userBirthdayItem.getSettingItemContent().setText("");
                                e.printStackTrace();
                            }
                            // Gender code M shows 男 and F shows 女; any other code leaves the field
                            // as it was.
                            if ("M".equals(appStaffInfo.getStaffGender())) {
                                userSexItem.getSettingItemContent().setText("男");
                            } else if ("F".equals(appStaffInfo.getStaffGender())) {
                                userSexItem.getSettingItemContent().setText("女");
                            }
                            // The gender choice mode is applied again after the text is filled
                            // from the server.
                            userSexItem.setEditTextMode(2, new String[]{"男", "女"});
                            actionBarWeight.getmRightTextView().setBackgroundDrawable(getResources().getDrawable(R.drawable.common_radio_yellow_btn));
                            actionBarWeight.getmLeftContainer().setBackgroundDrawable(getResources().getDrawable(R.drawable.press_bg));
                            actionBarWeight.setRightText("编辑");
                            // This is the only place that unlocks the right button for editing.
                            isLoadSuccess = true;
                        }else{
                            ToastUtil.show("个人信息获取失败");
                            actionBarWeight.getmRightTextView().setVisibility(View.GONE);
                            isLoadSuccess = false;
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, BaseException error, String msg) {
                super.onFailure(code, error, msg);
                ToastUtil.show("个人信息获取失败");
                actionBarWeight.getmRightTextView().setVisibility(View.GONE);
                isLoadSuccess = false;
            }
        };

        // The staff id from preferences is turned into a string and sent as the request parameter.
        staffDetailRequest = new StaffDetailRequest<>(staffClassRequestCallback, UserInfoSharePreference.getInstance().getUserStaffIdInSP() + "");
        staffDetailRequest.doGet();
    }

    /**
     * Copies the four fields' text into appStaffInfo, serializes it with Gson and posts it. Gender
     * text 女 becomes F, 男 becomes M, and anything else becomes an empty string. Birthday text is
     * parsed with yyyy-MM-dd.
     */
    public void updateAppStaff() {
        if (appStaffInfo != null) {
            String nickName = userNameItem.getSettingItemContent().getText().toString();
            String email = userEmailItem.getSettingItemContent().getText().toString();
            String sex = userSexItem.getSettingItemContent().getText().toString();
            String birthday = userBirthdayItem.getSettingItemContent().getText().toString();
            appStaffInfo.setStaffName(nickName);
            appStaffInfo.setStaffEmail(email);
            if("女".equals(sex)){
                appStaffInfo.setStaffGender("F");
            }else if("男".equals(sex)){
                appStaffInfo.setStaffGender("M");
            }else{
                appStaffInfo.setStaffGender("");
            }
            appStaffInfo.setStaffBirthday(TimeUtil.convertTimeToTimestamp(birthday, "yyyy-MM-dd"));
            // The existing head image uuid is kept unless an upload in this session delivered a
            // new one.
            if(newHeadImageUuid != null) {
                appStaffInfo.setHeadImgResourceUuid(newHeadImageUuid);
            }
        }
        Gson gson = new Gson();
        String json = gson.toJson(appStaffInfo, new TypeToken<AppStaffInfo>() {
        }.getType());
        System.out.println(json);
        /** 更新 网络请求部分 回调 */
        modifyUserCallback = new ClassRequestCallback<Void>() {
            @Override
            public TypeToken<Void> getTypeToken() {
                return new TypeToken<Void>() {
                };
            }

            // Both outcomes disable the four fields, reset their backgrounds to white and leave
            // edit mode. Only a SUCCESS reply updates local storage and closes the screen.
            @Override
            public void onSuccess(ResponseData<Void> result) {
                if ("SUCCESS".equals(result.getCode())) {
                    userNameItem.getSettingItemContent().setEnabled(false);
                    userNameItem.getEditView().setBackgroundColor(getResources().getColor(R.color.white));
                    userEmailItem.getSettingItemContent().setEnabled(false);
                    userEmailItem.getEditView().setBackgroundColor(getResources().getColor(R.color.white));
                    userBirthdayItem.getSettingItemContent().setEnabled(false);
                    userBirthdayItem.getEditView().setBackgroundColor(getResources().getColor(R.color.white));
                    userSexItem.getSettingItemContent().setEnabled(false);
                    userSexItem.getEditView().setBackgroundColor(getResources().getColor(R.color.white));
                    isEditAble = false;
                    isInEditModel = false;
                    // Runs before finish so that preferences and UserManage hold the new name and
                    // avatar for other screens.
                    updateLocalUser();
                    ToastUtil.show("更新成功");
                    finish();
                } else {
                    userNameItem.getSettingItemContent().setEnabled(false);
                    userNameItem.getEditView().setBackgroundColor(getResources().getColor(R.color.white));
                    userEmailItem.getSettingItemContent().setEnabled(false);
                    userEmailItem.getEditView().setBackgroundColor(getResources().getColor(R.color.white));
                    userBirthdayItem.getSettingItemContent().setEnabled(false);
                    userBirthdayItem.getEditView().setBackgroundColor(getResources().getColor(R.color.white));
                    userSexItem.getSettingItemContent().setEnabled(false);
                    userSexItem.getEditView().setBackgroundColor(getResources().getColor(R.color.white));
                    isEditAble = false;
                    isInEditModel = false;
                    ToastUtil.show("更新失败");
                }
            }

            //请求失败的回调
            @Override
            public void onFailure(int code, BaseException error, String msg) {
                // A request failure gets the same reset as a rejected update, and the screen stays
                // open so the user can try again.
                super.onFailure(code, error, msg);
                userNameItem.getSettingItemContent().setEnabled(false);
                userNameItem.getEditView().setBackgroundColor(getResources().getColor(R.color.white));
                userEmailItem.getSettingItemContent().setEnabled(false);
                userEmailItem.getEditView().setBackgroundColor(getResources().getColor(R.color.white));
                userBirthdayItem.getSettingItemContent().setEnabled(false);
                userBirthdayItem.getEditView().setBackgroundColor(getResources().getColor(R.color.white));
                userSexItem.getSettingItemContent().setEnabled(false);
                userSexItem.getEditView().setBackgroundColor(getResources().getColor(R.color.white));
                isEditAble = false;
                isInEditModel = false;
                ToastUtil.show("更新失败");
            }
        };
        // Each save creates a new request; the field holds the latest one so onLeftClick can
        // cancel it.
        modifyUserRequest = new ModifyUserRequest<>(modifyUserCallback);
        modifyUserRequest.setPostJsonStr(json);
        modifyUserRequest.doPost();
    }

    /**
     * Reads the stored AppUser, overwrites its head image uuid and nickname from appStaffInfo,
     * saves it back to preferences and passes it to UserManage. It is called only after a
     * successful update, when appStaffInfo has already been set by the load.
     */
    private void updateLocalUser() {
        UserInfoSharePreference sharePreference = UserInfoSharePreference.getInstance();
        AppUser user = sharePreference.getUserInfoInSP();
        user.setHeadImgResourceUuid(appStaffInfo.getHeadImgResourceUuid());
        user.setNickName(appStaffInfo.getStaffName());
        sharePreference.saveUserInfoInSP(user);
        UserManage.getInstance().updateUser(user);
    }


    @Override
    public void onLeftClick(View v) {
        // In edit mode, leaving asks for confirmation, and confirming cancels any pending update
        // request before closing.
        if(isInEditModel){
            AlertUtil.BuildConfirmAlert(this,"修改未完成，是否放弃修改?",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(modifyUserRequest != null){
                        modifyUserRequest.cancel();
                    }
                    finish();
                }
            });
        }else{
            finish();
        }
    }

    @Override
    public void onCenterClick(View v) {

    }

    @Override
    public void onRightClick(View v) {
        // Ignored until the profile has loaded. In edit mode a press saves. Otherwise the press
        // enters edit mode: it enables the four fields, gives them gray backgrounds and relabels
        // the button 完成.
        if (isLoadSuccess) {
            if (isEditAble) {
                // The label returns to 编辑 at once, before the save reply arrives.
                actionBarWeight.setRightText("编辑");
                updateAppStaff();
            } else {
                MyDetailInfoActivity.this.actionBarWeight.setRightText("完成");
                userNameItem.getSettingItemContent().setEnabled(true);
                userNameItem.getEditView().setBackgroundColor(getResources().getColor(R.color.gray));
                userEmailItem.getSettingItemContent().setEnabled(true);
                userEmailItem.getEditView().setBackgroundColor(getResources().getColor(R.color.gray));
                userBirthdayItem.getSettingItemContent().setEnabled(true);
                userBirthdayItem.getEditView().setBackgroundColor(getResources().getColor(R.color.gray));
                userSexItem.getSettingItemContent().setEnabled(true);
                userSexItem.getEditView().setBackgroundColor(getResources().getColor(R.color.gray));
                isEditAble = true;
                isInEditModel = true;
            }
        }
    }

    //    退出Dialog
    protected void dialog() {
        // Confirmation shown when back is pressed in edit mode: confirm closes the activity,
        // cancel only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要退出吗?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MyDetailInfoActivity.this.finish();
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While editable, the first back press (repeat count 0) opens the exit dialog. Every key
        // in this state returns false and skips the default handling, so back never closes the
        // screen directly.
        if (isEditAble) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                dialog();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate through initReceiver.
        unRegisterReceiver();
    }

    /**
     * Handles the upload-finished broadcast. It stores the uuid extra for the next save and shows
     * the cropped bitmap kept from onActivityResult.
     */
    private class OnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "mtx.school.action.headImage.uploaded":
                    newHeadImageUuid = intent.getStringExtra("uuid");
                    userHeaderImageView.setImageBitmap(userHeadImage);
                    break;
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so upload broadcasts are received only
     * while this activity exists.
     */
    private void initReceiver() {
        onReceiver = new OnReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("mtx.school.action.headImage.uploaded");
        registerReceiver(onReceiver, filter);
    }

    private void unRegisterReceiver() {
        unregisterReceiver(onReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful crop, the bitmap is kept for display and handed to
        // HeadImageUploadService. The new uuid arrives later through the broadcast receiver.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CUT_PHOTO) {
                userHeadImage = data.getParcelableExtra("userHeadImage");
                Intent intent = new Intent(this, HeadImageUploadService.class);
                intent.putExtra("userHeadImage", userHeadImage);
                startService(intent);
            }
        }
    }
}
