/*
 * Shows the "my info" page: the user's nickname, phone and header image read from
 * UserInfoSharePreference, plus entries that open the favourites, contacts and settings screens.
 * onCreateView inflates the layout, binds views through initView, hides the contacts entry for a
 * DIRECTOR staff duty, and registers a broadcast receiver on the host activity; onDestroy
 * unregisters it. onResume reloads the stored profile each time the page shows, so changes saved
 * elsewhere appear on return. The receiver redraws the header image when a header upload is
 * announced.
 */
package mtx.andorid.mtxschool.usermanager.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.util.XUtilImageLoader;

import mtx.andorid.R;
import mtx.andorid.mtxschool.usermanager.activity.CollectionActivity;
import mtx.andorid.mtxschool.usermanager.activity.ContactActivity;
import mtx.andorid.mtxschool.usermanager.activity.MyDetailInfoActivity;
import mtx.andorid.mtxschool.usermanager.activity.SettingActivity;
import mtx.andorid.mtxschool.usermanager.datasource.UserInfoSharePreference;
import mtx.andorid.mtxschool.usermanager.entity.AppUser;
import mtx.andorid.mtxschool.util.ResourceUtil;
import mtx.andorid.mtxschool.weight.PullScrollView;
import mtx.andorid.mtxschool.weight.SettingMenu;

/**
 * 我的
 */
public class MyInfoFragment extends Fragment implements View.OnClickListener, PullScrollView.OnTurnListener {

    private PullScrollView mScrollView;
    private ImageView mHeadImg;
    private LinearLayout userInfoLinear;
    private TextView userInfoNameMode;
    private TextView userInfoPhoneMode;
    private ImageView userHeaderImageView;
    private SettingMenu settingMode;
    private SettingMenu favouriteMode;
    private SettingMenu contactMode;
    private XUtilImageLoader imageLoader;

    /**
     * Time of the last handled click, used by the 500 ms guard in onClick; it starts at 0, so the
     * first click passes.
     */
    long clickTime;

    private OnReceiver onReceiver;

    public MyInfoFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run before onResume and the receiver, which use these views and imageLoader without
     * null checks.
     */
    protected void initView(View view) {
        mScrollView = (PullScrollView) view.findViewById(R.id.scroll_view);
        mHeadImg = (ImageView) view.findViewById(R.id.background_img);
        mScrollView.setHeader(mHeadImg);
        mScrollView.setOnTurnListener(this);

        userInfoLinear = (LinearLayout) view.findViewById(R.id.user_info_linear);
        userInfoNameMode = (TextView) view.findViewById(R.id.user_info_name_mode);
        userInfoPhoneMode = (TextView) view.findViewById(R.id.user_info_phone_mode);
        userHeaderImageView = (ImageView) view.findViewById(R.id.user_header_image_mode);
        userHeaderImageView.setOnClickListener(this);
        settingMode = (SettingMenu) view.findViewById(R.id.setting_detail_mode);
        settingMode.setOnClickListener(this);
        favouriteMode = (SettingMenu) view.findViewById(R.id.favourite_detail_mode);
        favouriteMode.setOnClickListener(this);
        contactMode = (SettingMenu) view.findViewById(R.id.address_list_mode);
        contactMode.setOnClickListener(this);

        imageLoader = new XUtilImageLoader(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_info, container, false);
        initView(view);
        // Any duty other than DIRECTOR, null included, leaves the contacts entry visible, because
        // equals is called on the constant.
        if (!"DIRECTOR".equals(UserInfoSharePreference.getInstance().getUserInfoInSP().getStaffDuty())) {
            contactMode.setVisibility(View.VISIBLE);
        }else{
            contactMode.setVisibility(View.GONE);
        }
        initReceiver();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUser appUser = UserInfoSharePreference.getInstance().getUserInfoInSP();
        userInfoNameMode.setText(appUser.getNickName());
        userInfoPhoneMode.setText(appUser.getUserPhone());
        // Loading and failure placeholders are set before display, so a missing or failed head
        // image shows the default header drawable.
        imageLoader.getBitmapUtils().configDefaultLoadingImage(R.drawable.user_header_w_2x);
        imageLoader.getBitmapUtils().configDefaultLoadFailedImage(R.drawable.user_header_w_2x);
        imageLoader.display(userHeaderImageView, ResourceUtil.generate(appUser.getHeadImgResourceUuid()));

        // Every child row of the user info block opens MyDetailInfoActivity; this listener has no
        // click guard.
        for (int i = 0; i < userInfoLinear.getChildCount(); i++) {
            userInfoLinear.getChildAt(i).setClickable(true);
            userInfoLinear.getChildAt(i).setOnClickListener(userInfoLinearClickListener);
        }
    }

    @Override
    public void onClick(View v) {
        // Example: a click handled at t=1000 sets clickTime to 1000; another at 1300 is dropped
        // since 300 < 500, and one at 1600 goes through.
        if (System.currentTimeMillis() - clickTime < 500) {
            return;
        }
        switch (v.getId()){
            case R.id.favourite_detail_mode:
                Intent intent = new Intent(getActivity(),CollectionActivity.class);
                startActivity(intent);
                break;
            case R.id.address_list_mode:
                Intent contactIntent = new Intent(getActivity(),ContactActivity.class);
                startActivity(contactIntent);
                break;
            case R.id.setting_detail_mode:
                Intent settingIntent = new Intent(getActivity(),SettingActivity.class);
                startActivity(settingIntent);
                break;
        }
        // Set after every click that passes the guard, including a header image click, which
        // matches no case and so only restarts the window.
        clickTime = System.currentTimeMillis();

    }

    @Override
    public void onTurn() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }

    private View.OnClickListener userInfoLinearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MyDetailInfoActivity.class);
            startActivity(intent);
        }
    };

    private void initReceiver() {
        // One receiver for the fragment's life: a view made again keeps the one registered.
        if (onReceiver != null) {
            return;
        }
        onReceiver = new OnReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("mtx.school.action.picture.uploaded");
        mFilter.addAction("mtx.school.action.headImage.uploaded");
        getActivity().registerReceiver(onReceiver, mFilter);
    }

    private void unRegisterReceiver() {
        // Nulling the field lets initReceiver register a fresh receiver if it is called again.
        getActivity().unregisterReceiver(onReceiver);
        onReceiver = null;
    }

    private class OnReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a header image upload triggers a redraw; the picture upload action is in the
            // filter but matches no case here.
            switch (intent.getAction()) {
                case "mtx.school.action.headImage.uploaded":
                    // The uuid is read from preferences at receipt time, so the new image shows
                    // only if the sender saved it there before broadcasting.
                    AppUser appUser = UserInfoSharePreference.getInstance().getUserInfoInSP();
                    imageLoader.display(userHeaderImageView, ResourceUtil.generate(appUser.getHeadImgResourceUuid()));
                    break;
            }
        }
    }
}
