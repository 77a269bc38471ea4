/*
 * Hosts the home screen: a bottom tab bar whose taps swap one lazily created fragment into the
 * R.id.fragment container. Director variants are chosen when the stored user's staff duty is
 * DIRECTOR. currentClickViewId records the visible tab so that repeat taps on it do nothing. The
 * add button opens a full-screen PopupWindow whose grid offers two create actions; each one closes
 * the popup through dismissPop and starts an activity for result, and a returned message is handed
 * to messageFragment. addPopupShow guards against opening a second popup, and back must be pressed
 * twice within two seconds to exit.
 */
package mtx.andorid.mtxschool;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import common.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import mtx.andorid.R;
import mtx.andorid.mtxschool.attendmanager.fragment.CountFragment;
import mtx.andorid.mtxschool.attendmanager.fragment.DirectorCountFragment;
import mtx.andorid.mtxschool.classmanager.fragment.ClassFragment;
import mtx.andorid.mtxschool.classmanager.fragment.DirectorFragment;
import mtx.andorid.mtxschool.homemanager.activity.CreateInfoActivity;
import mtx.andorid.mtxschool.homemanager.activity.CreateMessageActivity;
import mtx.andorid.mtxschool.homemanager.adapater.PopMenuAdapater;
import mtx.andorid.mtxschool.homemanager.entity.AppMultimediaMessage;
import mtx.andorid.mtxschool.homemanager.fragment.MessageFragment;
import mtx.andorid.mtxschool.usermanager.datasource.UserInfoSharePreference;
import mtx.andorid.mtxschool.usermanager.entity.AppUser;
import mtx.andorid.mtxschool.usermanager.fragment.MyInfoFragment;
import mtx.andorid.mtxschool.usermanager.request.CheckUpdateAsyncTask;

/**
 * 主activity
 */
public class MainActivity extends BaseActivity implements PopMenuAdapater.ItemSpaceClickListener {

    /**
     * Set to this activity in onCreate and used as the context for the update check.
     */
    private Context mContext;
    /**
     * 布局文件
     */
    @ViewInject(R.id.bottom_tabbar_class_linear)
    private LinearLayout classLayout;
    @ViewInject(R.id.bottom_tabbar_message_linear)
    private LinearLayout messageLayout;
    @ViewInject(R.id.bottom_tabbar_check_linear)
    private LinearLayout checkLayout;
    @ViewInject(R.id.bottom_tabbar_my_linear)
    private LinearLayout myLayout;
    @ViewInject(R.id.main_view)
    private RelativeLayout mainView;

//--------------------------

    private ClassFragment classFragment;
    private MessageFragment messageFragment;
    private CountFragment countFragment;
    /**
     * Shared by both popup actions, so onActivityResult cannot tell which create screen returned.
     */
    public final int REQUEST_CODE_NEW_MESSAGE = 0;
    @ViewInject(R.id.bottom_tabbar_linear)
    private LinearLayout bottomTabbarLinear;

    //----------------------------
    private MyInfoFragment myInfoFragment;
    private DirectorFragment directorFragment;
    private DirectorCountFragment directorCountFragment;
    /**
     * True while the popup is open; cleared in dismissPop and whenever the popup is dismissed.
     */
    private boolean addPopupShow = false;
    private GridView popupWindowGrid;
    /**
     * A new window is created on every showMenu; dismissPop relies on it having been created.
     */
    PopupWindow pop;
    @ViewInject(R.id.add_image_btn)
    private ImageView addBtnView;

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent before the layout is set, so receivers are notified on every creation of this
        // activity, including recreation.
        Intent intent = new Intent("mtx.andorid.mtxschool.classmanager.receiver.BROADCAST_ACTION");
        sendBroadcast(intent);
        setContentView(R.layout.activity_main);
        // Must run before any @ViewInject field is read; messageLayout below is null until then.
        ViewUtils.inject(this);
        mContext = this;
        // Marks the message tab as current, so tapping it right away is ignored as a repeat.
        currentClickViewId = messageLayout.getId();
        if (messageFragment == null) {
            messageFragment = new MessageFragment();
        }
        getFragmentManager().beginTransaction().replace(R.id.fragment, messageFragment).commit();
        // A director sees only the message and my tabs, on the director background; any other
        // duty, including a null one, shows all four tabs.
        if (!"DIRECTOR".equals(UserInfoSharePreference.getInstance().getUserInfoInSP().getStaffDuty())) {
            classLayout.setVisibility(View.VISIBLE);
            checkLayout.setVisibility(View.VISIBLE);
        } else {
            classLayout.setVisibility(View.GONE);
            checkLayout.setVisibility(View.GONE);
            bottomTabbarLinear.setBackgroundResource(R.drawable.tabbar_director_bg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, on the thread pool rather than AsyncTask's default serial executor,
        // so checks from quick successive resumes can overlap.
        new CheckUpdateAsyncTask(mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Handles the four tabs and the add button. The add button's id is never stored in
     * currentClickViewId, so the repeat-tap guard never blocks it.
     */
    @OnClick({R.id.bottom_tabbar_class_linear, R.id.bottom_tabbar_check_linear, R.id.bottom_tabbar_message_linear, R.id.bottom_tabbar_my_linear, R.id.add_image_btn})
    public void onClick(View v) {
        // Read on every click, so a role change saved in preferences applies to the next tap.
        AppUser appUser = UserInfoSharePreference.getInstance().getUserInfoInSP();
        if (currentClickViewId != v.getId()) {
            switch (v.getId()) {
                // The class and count tabs use the same background for both roles and differ only
                // in the fragment shown. Fragments are created once and reused, so replace
                // reattaches the same instance.
                case R.id.bottom_tabbar_class_linear:
                    if (!"DIRECTOR".equals(appUser.getStaffDuty())) {
                        if (classFragment == null) {
                            classFragment = new ClassFragment();
                        }
                        bottomTabbarLinear.setBackgroundResource(R.drawable.tabbar_1_2x);
                        getFragmentManager().beginTransaction().replace(R.id.fragment, classFragment).commit();
                        currentClickViewId = v.getId();
                    } else {
                        if (directorFragment == null) {
                            directorFragment = new DirectorFragment();
                        }
                        bottomTabbarLinear.setBackgroundResource(R.drawable.tabbar_1_2x);
                        getFragmentManager().beginTransaction().replace(R.id.fragment, directorFragment).commit();
                        currentClickViewId = v.getId();
                    }
                    break;
                case R.id.bottom_tabbar_check_linear:
                    if (!"DIRECTOR".equals(appUser.getStaffDuty())) {
                        if (countFragment == null) {
                            countFragment = CountFragment.newInstance();
                        }
                        bottomTabbarLinear.setBackgroundResource(R.drawable.tabbar_3_2x);
                        getFragmentManager().beginTransaction().replace(R.id.fragment, countFragment).commit();
                        currentClickViewId = v.getId();
                    } else {
                        if (directorCountFragment == null) {
                            directorCountFragment = DirectorCountFragment.newInstance();
                        }
                        bottomTabbarLinear.setBackgroundResource(R.drawable.tabbar_3_2x);
                        getFragmentManager().beginTransaction().replace(R.id.fragment, directorCountFragment).commit();
                        currentClickViewId = v.getId();
                    }
                    break;
                // Unlike the class and count tabs, the message and my tabs pick a role-specific
                // background.
                case R.id.bottom_tabbar_message_linear:
                    if (!"DIRECTOR".equals(appUser.getStaffDuty())) {
                        bottomTabbarLinear.setBackgroundResource(R.drawable.tabbar_0_2x);
                    } else {
                        bottomTabbarLinear.setBackgroundResource(R.drawable.tabbar_director_bg);
                    }
                    if (messageFragment == null) {
                        messageFragment = new MessageFragment();
                    }
                    currentClickViewId = v.getId();
                    getFragmentManager().beginTransaction().replace(R.id.fragment, messageFragment).commit();
                    break;
                case R.id.bottom_tabbar_my_linear:
                    if (!"DIRECTOR".equals(appUser.getStaffDuty())) {
                        bottomTabbarLinear.setBackgroundResource(R.drawable.tabbar_4_2x);
                    } else {
                        bottomTabbarLinear.setBackgroundResource(R.drawable.tabbar_director_bg_1);
                    }
                    if (myInfoFragment == null) {
                        myInfoFragment = new MyInfoFragment();
                    }

                    getFragmentManager().beginTransaction().replace(R.id.fragment, myInfoFragment).commit();
                    currentClickViewId = v.getId();
                    break;
                case R.id.add_image_btn:
                    // Prevents a second popup while one is open; the flag is cleared again by
                    // dismissPop or by the dismiss listener.
                    if (!addPopupShow) {
                        showMenu();
                        addPopupShow = true;
                    }
                    break;
            }
        }
    }

    private int currentClickViewId;

    /**
     * Sizes the popup to the full display width and to the display height minus the status bar,
     * then shows it at the top, offset by that same height, so it covers everything below the
     * status bar. E.g. 1080x1920 with a 75 px status bar gives a 1080x1845 window placed at y=75.
     */
    public void showMenu() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // mainView supplies layout params for inflation only; false keeps popView out of the
        // activity's hierarchy so the PopupWindow can own it.
        final View popView = inflater.inflate(R.layout.main_popup_window, mainView, false);
        final ImageView btnView = (ImageView) popView.findViewById(R.id.add_image_btn_popup);
        final ViewGroup popupWindow = (ViewGroup) popView.findViewById(R.id.popup_window);
        popupWindowGrid = (GridView) popView.findViewById(R.id.popup_window_grid);
        // The true argument makes the window focusable, so it receives touches and key events
        // ahead of the activity.
        pop = new PopupWindow(popView, width, height - getStatusBarHeight(), true);
        // Back dismisses the focusable popup without dismissPop, so the flag is cleared here too.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                addPopupShow = false;
            }
        });
        // Runs before showAtLocation, so the grid already has its adapter and layout animation
        // when the window first lays out.
        initPopupGridView();
        pop.setAnimationStyle(R.style.MainPopupWindowAnim);
        pop.showAtLocation(mainView, Gravity.TOP, 0, getStatusBarHeight());
        // Rotates the popup's own copy of the add button; dismissPop later rotates the activity's
        // addBtnView back.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_main_btn_rotate);
        operatingAnim.setInterpolator(new DecelerateInterpolator());
        operatingAnim.setFillAfter(true);
        operatingAnim.setFillEnabled(true);
        btnView.startAnimation(operatingAnim);
        operatingAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dismiss listeners are attached only when the rotation ends, so taps during
                // the opening animation do not close the popup.
                btnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissPop();
                    }
                });
                // Tapping the popup container also closes it.
                popupWindow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissPop();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Requires pop from an earlier showMenu. It clears addPopupShow before dismissing; the dismiss
     * listener then clears it a second time to the same value.
     */
    public void dismissPop() {
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_main_btn_rerotate);
        operatingAnim.setInterpolator(new DecelerateInterpolator());
        operatingAnim.setFillAfter(true);
        operatingAnim.setFillEnabled(true);
        addBtnView.startAnimation(operatingAnim);
        addPopupShow = false;
        pop.dismiss();
    }

    /**
     * Looks up the system status_bar_height dimension by name. An id of 0 means it was not found
     * and yields 0, in which case the popup fills the whole height from the top.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void initPopupGridView() {
        List<PopupMenuItem> menuList = initMenuInfo();

        // Spacing is in pixels. One column per item keeps all menu entries in a single row, two
        // with the current list.
        popupWindowGrid.setHorizontalSpacing(10);
        popupWindowGrid.setVerticalSpacing(10);
        popupWindowGrid.setNumColumns(menuList.size());
        popupWindowGrid.setGravity(Gravity.CENTER);
        popupWindowGrid.setGravity(Gravity.CENTER);
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.popup_guide_view_trans);
        operatingAnim.setInterpolator(new DecelerateInterpolator());
        LayoutAnimationController lac = new LayoutAnimationController(operatingAnim);
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        // Each child starts its animation 0.3 of the animation's duration after the previous one,
        // in normal order.
        lac.setDelay(0.3f);
        popupWindowGrid.setLayoutAnimation(lac);
        // Started before the adapter is set; the animation plays when the grid next lays out its
        // children.
        popupWindowGrid.startLayoutAnimation();
        // This activity is passed as the ItemSpaceClickListener, so PopMenuAdapater can call
        // onItemSpaceClick, which dismisses the popup.
        popupWindowGrid.setAdapter(new PopMenuAdapater(this, menuList, this));
    }

    /**
     * Plain holder read by PopMenuAdapater: icon resource, label and click action. It is
     * non-static, so each instance keeps a reference to this activity.
     */
    public class PopupMenuItem {
        public int iconRes;
        public CharSequence menuText;
        public View.OnClickListener iconClickListener;
    }

    /**
     * Builds the two entries. Each listener dismisses the popup first, then launches its create
     * screen for result with REQUEST_CODE_NEW_MESSAGE.
     */
    public List<PopupMenuItem> initMenuInfo() {
        List<PopupMenuItem> menuList = new ArrayList<>();
        PopupMenuItem activePopMenu = new PopupMenuItem();
        activePopMenu.iconRes = R.drawable.active_msg_icon_2x;
        activePopMenu.menuText = "动态分享";
        activePopMenu.iconClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CreateMessageActivity.class);
                dismissPop();
                startActivityForResult(intent, REQUEST_CODE_NEW_MESSAGE);
            }
        };
        menuList.add(activePopMenu);
        PopupMenuItem notifyPopMenu = new PopupMenuItem();
        notifyPopMenu.iconRes = R.drawable.notify_msg_icon_2x;
        notifyPopMenu.menuText = "通知";
        notifyPopMenu.iconClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), CreateInfoActivity.class);
                dismissPop();
                startActivityForResult(intent, REQUEST_CODE_NEW_MESSAGE);
            }
        };
        menuList.add(notifyPopMenu);
        return menuList;
    }

    @Override
    public void onItemSpaceClick(View v) {
        dismissPop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for request 0 are handled. data must be non-null and must carry
        // a serializable AppMultimediaMessage under newMessage.
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CODE_NEW_MESSAGE) {
                AppMultimediaMessage newMessage = (AppMultimediaMessage) data.getSerializableExtra("newMessage");
                // messageFragment is created in onCreate, so the message is passed to the cached
                // fragment even when another tab is showing.
                if (messageFragment != null) {
                    messageFragment.addNewMessage(newMessage);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press shows a hint and stores its time; a second press within 2000 ms
        // finishes the activity and ends the process. E.g. presses at 10000 and 11500 ms exit
        // (1500 ≤ 2000), while a second press at 12500 ms shows the hint again and restarts the
        // window.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Returning true consumes the key, so the default back behavior never finishes the
            // activity on the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
