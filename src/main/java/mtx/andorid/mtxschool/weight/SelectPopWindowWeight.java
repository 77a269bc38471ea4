/*
 * A popup at the bottom of the screen that lists buttons from the caller above a cancel button and
 * reports which one was pressed. The constructor only stores its inputs. init must then build the
 * content view and wire every button to this window's onClick. After that, pop shows the window at
 * the bottom of parentView and plays the slide-in animation. Any button press, or a tap released
 * above pop_layout, starts the slide-out animation, and the window is dismissed only when that
 * animation ends. getSelectButton builds styled buttons whose two view tags let the
 * OnButtonSelectedListener tell them apart.
 */
package mtx.andorid.mtxschool.weight;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import common.util.SpUtil;

import mtx.andorid.MtxSchool;
import mtx.andorid.R;

/**
 * Pop up window
 */
public class SelectPopWindowWeight extends PopupWindow implements View.OnClickListener {
    private Button popCancel;
    private LinearLayout popButtonsLayout;
    private Context context;
    private Button[] buttons;
    private View parentView;
    private OnButtonSelectedListener listener;
    private View popupView;
    private RelativeLayout popLayout;

    /**
     * constructor
     *
     * @param context  the context where invoke
     * @param buttons  there are some btns in it
     * @param listener callback invoked when a button is selected
     */
    public SelectPopWindowWeight(Context context, Button[] buttons, OnButtonSelectedListener listener, View parentView) {
        super(context);
        this.context = context;
        this.buttons = buttons;
        this.parentView = parentView;
        this.listener = listener;
    }

    /**
     * Must run before pop, since pushIn uses popLayout, which is set only here; it returns this so
     * calls can be chained as init().pop().
     */
    public SelectPopWindowWeight init() {
        popupView = LayoutInflater.from(context).inflate(R.layout.view_select_popup_window, null);
        popCancel = (Button) popupView.findViewById(R.id.pop_cancel);
        popCancel.setOnClickListener(this);
        popButtonsLayout = (LinearLayout) popupView.findViewById(R.id.pop_buttons_layout);
        popLayout = (RelativeLayout) popupView.findViewById(R.id.pop_layout);
        popButtonsLayout.removeAllViews();
        for (int i = 0; i < buttons.length; i++) {
            // Each button must have no parent yet, as addView throws for a child that already has
            // one; a second init with the same buttons hits this, because a fresh layout is
            // inflated each time.
            popButtonsLayout.addView(buttons[i], i);
            // Replaces any listener the button already had, so its clicks reach only onClick
            // below.
            buttons[i].setOnClickListener(this);
        }
        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
        ColorDrawable colorDrawable = new ColorDrawable(0xb0000000);//颜色可以根据自己的需要随意定制
        setBackgroundDrawable(colorDrawable);

        //当点击屏幕其他地方时，自动关闭弹窗
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //pop_layout:RelativeLayout控件，设置其上边界为弹窗取消的边界
                int height = v.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        pushOut();
                    }
                }
                return true;
            }
        });

        return this;
    }


    public SelectPopWindowWeight pop() {
        // Anchored at the bottom centre of parentView's window with no offset.
        this.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pushIn();
        return this;
    }

    /**
     * add animation
     */
    public void pushIn() {
        Animation pushBottom_in = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
        popLayout.setAnimation(pushBottom_in);
        popLayout.startLayoutAnimation();
    }

    public void pushOut() {
        // Stops any running slide-in before the slide-out starts; dismissal waits for
        // animationListener's onAnimationEnd.
        popLayout.clearAnimation();
        Animation pushBottom_out = AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
        pushBottom_out.setAnimationListener(animationListener);
        popLayout.setAnimation(pushBottom_out);
        popLayout.startLayoutAnimation();
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Dismissing only after the slide-out ends keeps the animation visible.
            SelectPopWindowWeight.this.dismiss();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };


    @Override
    public void onClick(View v) {
        // The cancel button only closes the window; any other button is also passed to the
        // listener, which can read its tags.
        pushOut();
        if (v.getId() != R.id.pop_cancel) {
            listener.OnSelected(v);
        }
    }

    /**
     * called when a button was selected
     */
    public static interface OnButtonSelectedListener {
        public void OnSelected(View v);
    }

    /**
     * Builds a full-width button with a 5 dp top margin, the app typeface and the tags tag_first
     * and tag_second, which carry caller data for OnSelected.
     */
    public static Button getSelectButton(Context context, String name,String tagFirst, Object tagSecond) {
        Button selectButton = new Button(context);
        selectButton.setBackgroundColor(context.getResources().getColor(R.color.white));
        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnLayoutParams.setMargins(0, SpUtil.dip2px(context, 5), 0, 0);
        selectButton.setLayoutParams(btnLayoutParams);
        selectButton.setText(name);
        selectButton.setTypeface(MtxSchool.getAppTypeface());
        selectButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_trans_rect));
        selectButton.setTag(R.id.tag_first,tagFirst);
        selectButton.setTag(R.id.tag_second,tagSecond);
        return selectButton;
    }
}
