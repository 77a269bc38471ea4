package mtx.andorid.mtxschool.weight;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mtx.andorid.R;

/**
 * 标题栏: a left container (image + text), a centre title, a right text + image and an unread
 * dot, inflated from view_action_bar.
 * <p>
 * A click on the left container runs the listener's onLeftClick first and then, when isBack is
 * true (the default), finishes the activity. The centre title and the right text or image report
 * onCenterClick / onRightClick.
 * <p>
 * XML attributes: centerText, leftImage, rightText, isBack. Without
 * leftImage the left image is the back arrow when isBack is true and hidden otherwise.
 */
public class ActionBarWeight extends RelativeLayout implements View.OnClickListener {

    private View mLeftContainer;
    private ImageView mLeftImageView;
    private TextView mLeftTextView;
    private TextView mCenterTextView;
    private TextView mRightTextView;
    private ImageView mRightImageView;
    private ImageView mUnreadPoint;

    private boolean isBack = true;
    private ActionBarClickListener actionBarListener;

    public interface ActionBarClickListener {
        void onLeftClick(View v);

        void onCenterClick(View v);

        void onRightClick(View v);
    }

    public ActionBarWeight(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_action_bar, this, true);
        mLeftContainer = findViewById(R.id.action_bar_left_container);
        mLeftImageView = (ImageView) findViewById(R.id.action_bar_left_image);
        mLeftTextView = (TextView) findViewById(R.id.action_bar_left_text);
        mCenterTextView = (TextView) findViewById(R.id.action_bar_center_text);
        mRightTextView = (TextView) findViewById(R.id.action_bar_right_text);
        mRightImageView = (ImageView) findViewById(R.id.action_bar_right_image);
        mUnreadPoint = (ImageView) findViewById(R.id.action_bar_unread_point);

        // The bar draws its own colour and height unless the layout gives them.
        if (getBackground() == null) {
            setBackgroundColor(0xFF4DB6AC);
        }
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics()));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionBarWeight);
        try {
            isBack = a.getBoolean(R.styleable.ActionBarWeight_isBack, true);
            mCenterTextView.setText(a.getString(R.styleable.ActionBarWeight_centerText));
            mRightTextView.setText(a.getString(R.styleable.ActionBarWeight_rightText));
            Drawable leftImage = a.getDrawable(R.styleable.ActionBarWeight_leftImage);
            if (leftImage != null) {
                mLeftImageView.setImageDrawable(leftImage);
            } else if (isBack) {
                mLeftImageView.setImageResource(R.drawable.action_bar_back);
            } else {
                mLeftImageView.setVisibility(View.GONE);
            }
        } finally {
            a.recycle();
        }

        mLeftContainer.setOnClickListener(this);
        mCenterTextView.setOnClickListener(this);
        mRightTextView.setOnClickListener(this);
        mRightImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mLeftContainer) {
            // The listener runs before finish(): it may set the activity's result.
            if (actionBarListener != null) {
                actionBarListener.onLeftClick(v);
            }
            if (isBack) {
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.finish();
                }
            }
        } else if (v == mCenterTextView) {
            if (actionBarListener != null) {
                actionBarListener.onCenterClick(v);
            }
        } else if (v == mRightTextView || v == mRightImageView) {
            if (actionBarListener != null) {
                actionBarListener.onRightClick(v);
            }
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setActionBarListener(ActionBarClickListener listener) {
        this.actionBarListener = listener;
    }

    /**
     * true: a left click finishes the activity after the listener ran.
     */
    public void setIsBack(boolean isBack) {
        this.isBack = isBack;
    }

    public void setCenterText(String text) {
        mCenterTextView.setText(text);
    }

    /**
     * Sets the right text only; the right image and the visibility stay as they are.
     */
    public void setRightText(String text) {
        mRightTextView.setText(text);
    }

    public void setRightImageDrawable(Drawable drawable) {
        mRightImageView.setImageDrawable(drawable);
        mRightImageView.setVisibility(View.VISIBLE);
    }

    public void setLeftImageDrawable(int resId) {
        mLeftImageView.setImageResource(resId);
        mLeftImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows (true) or hides (false) the unread dot at the right.
     */
    public void setUnreadPoint(boolean show) {
        mUnreadPoint.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public View getmLeftContainer() {
        return mLeftContainer;
    }

    public ImageView getmLeftImageView() {
        return mLeftImageView;
    }

    public TextView getmLeftTextView() {
        return mLeftTextView;
    }

    public TextView getmCenterTextView() {
        return mCenterTextView;
    }

    public TextView getmRightTextView() {
        return mRightTextView;
    }

    public ImageView getmRightImageView() {
        return mRightImageView;
    }
}
