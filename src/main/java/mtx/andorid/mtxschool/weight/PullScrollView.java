package mtx.andorid.mtxschool.weight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

/**
 * A ScrollView that, when scrolled to the top, can be pulled further down: the pull is damped
 * by half and stretches the header (when the header sits inside the scrolled content) or moves
 * the content down to reveal the header behind it. On release everything springs back, and a
 * pull past the turn distance calls OnTurnListener.onTurn(). Taps on the children work as in a
 * plain ScrollView; only a downward drag at the top is taken over.
 */
public class PullScrollView extends ScrollView {

    private static final float DAMPING = 0.5f;
    private static final long BACK_DURATION = 200;

    public interface OnTurnListener {
        void onTurn();
    }

    private View header;
    private OnTurnListener onTurnListener;

    private final int touchSlop;
    private final int turnDistance;

    private float downX;
    private float downY;
    private float lastY;
    private boolean dragged;
    private float pullStartY;
    private boolean pulling;
    private int offset;

    private boolean headerInContent;
    private int headerOriginalHeight;
    private int headerLayoutHeight;
    private ValueAnimator backAnimator;

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        turnDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                getResources().getDisplayMetrics());
    }

    /**
     * @param header the view stretched (or revealed) by the pull
     */
    public void setHeader(View header) {
        this.header = header;
    }

    public void setOnTurnListener(OnTurnListener onTurnListener) {
        this.onTurnListener = onTurnListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                float dx = ev.getX() - downX;
                if (getScrollY() == 0 && dy > touchSlop && dy > Math.abs(dx) && getChildCount() > 0) {
                    startPull(ev.getY());
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                if (Math.abs(y - downY) > touchSlop) {
                    dragged = true;
                }
                // A drag that reaches the top (or starts there) and goes on downwards pulls.
                if (!pulling && dragged && getScrollY() == 0 && getChildCount() > 0 && y > lastY) {
                    startPull(lastY);
                }
                lastY = y;
                if (pulling) {
                    int newOffset = (int) ((ev.getY() - pullStartY) * DAMPING);
                    if (newOffset > 0) {
                        applyOffset(newOffset);
                        return true;
                    }
                    // Pushed back above the start: hand the gesture back to normal scrolling,
                    // starting from here.
                    applyOffset(0);
                    finishPull();
                    MotionEvent down = MotionEvent.obtain(ev);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    super.onTouchEvent(down);
                    down.recycle();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    if (offset >= turnDistance && onTurnListener != null) {
                        onTurnListener.onTurn();
                    }
                    springBack();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startPull(float y) {
        if (backAnimator != null && backAnimator.isRunning()) {
            backAnimator.cancel();
        }
        pulling = true;
        pullStartY = y - offset / DAMPING;
        if (offset == 0) {
            headerInContent = header != null && isDescendant(header, getChildAt(0));
            if (headerInContent) {
                headerOriginalHeight = header.getHeight();
                headerLayoutHeight = header.getLayoutParams().height;
            }
        }
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void finishPull() {
        pulling = false;
        if (headerInContent && header != null) {
            ViewGroup.LayoutParams params = header.getLayoutParams();
            params.height = headerLayoutHeight;
            header.setLayoutParams(params);
        }
    }

    private void applyOffset(int newOffset) {
        offset = newOffset;
        if (headerInContent) {
            ViewGroup.LayoutParams params = header.getLayoutParams();
            params.height = headerOriginalHeight + newOffset;
            header.setLayoutParams(params);
        } else if (getChildCount() > 0) {
            getChildAt(0).setTranslationY(newOffset);
        }
    }

    private void springBack() {
        pulling = false;
        backAnimator = ValueAnimator.ofInt(offset, 0);
        backAnimator.setDuration(BACK_DURATION);
        backAnimator.setInterpolator(new DecelerateInterpolator());
        backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Integer) animation.getAnimatedValue());
            }
        });
        backAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (offset == 0) {
                    finishPull();
                }
            }
        });
        backAnimator.start();
    }

    private static boolean isDescendant(View view, View ancestor) {
        if (ancestor == null) {
            return false;
        }
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            if (parent == ancestor) {
                return true;
            }
            parent = parent.getParent();
        }
        return view == ancestor;
    }
}
