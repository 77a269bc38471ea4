// Replacement for the PullToRefresh library's PullToRefreshBase: only the members this app calls.
// A vertical LinearLayout holding the refreshable view with a pull indicator above it (revealed
// by pulling down from the start) and one below it (pulling up from the end). The indicators are
// built in code; the optional app attribute "ptrMode" is looked up by name at run time.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pull directions start a refresh. */
    public enum Mode {
        PULL_FROM_START(1), BOTH(3);

        private final int intValue;

        Mode(int intValue) {
            this.intValue = intValue;
        }

        static Mode mapIntToValue(int value) {
            for (Mode mode : values()) {
                if (mode.intValue == value) {
                    return mode;
                }
            }
            return PULL_FROM_START;
        }
    }

    /** Told when a pull from the top (down) or from the bottom (up) starts a refresh. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Told when the last item of the list comes into view while the list is scrolling. */
    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private static final float FRICTION = 2.0f;
    private static final int INDICATOR_HEIGHT_DP = 60;

    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    private final T refreshableView;
    private final FrameLayout refreshableViewWrapper;
    private final Indicator headerIndicator;
    private final Indicator footerIndicator;
    private final int indicatorHeight;
    private final int touchSlop;

    private Mode mode;
    private int state = STATE_RESET;
    private boolean pullingFromStart;
    private boolean beingDragged;
    private float initialY;
    private float lastX;
    private float lastY;
    private OnRefreshListener2<T> onRefreshListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicatorHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                INDICATOR_HEIGHT_DP, getResources().getDisplayMetrics()));
        mode = readMode(context, attrs);

        headerIndicator = new Indicator(context, true);
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight);
        headerParams.topMargin = -indicatorHeight;
        addView(headerIndicator, headerParams);

        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(refreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

        footerIndicator = new Indicator(context, false);
        LayoutParams footerParams = new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight);
        footerParams.bottomMargin = -indicatorHeight;
        addView(footerIndicator, footerParams);
    }

    /** Builds the view that is pulled (called from the constructor, before subclass fields are set). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its very top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its very bottom, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    /** Reads the app attribute {@code ptrMode} (declared by the app, so resolved by name). */
    private static Mode readMode(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return Mode.PULL_FROM_START;
        }
        int attrId = context.getResources().getIdentifier("ptrMode", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrId});
        try {
            return Mode.mapIntToValue(a.getInt(0, Mode.PULL_FROM_START.intValue));
        } finally {
            a.recycle();
        }
    }

    // ------------------------------------------------------------------ public API

    public final T getRefreshableView() {
        return refreshableView;
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener = listener;
    }

    public final void setMode(Mode mode) {
        if (mode == null || mode == this.mode) {
            return;
        }
        this.mode = mode;
        if (beingDragged) {
            beingDragged = false;
            resetPull();
        }
    }

    public final boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /**
     * Shows the top indicator in its refreshing state and calls
     * {@link OnRefreshListener2#onPullDownToRefresh}. Ignored while already refreshing.
     */
    public final void setRefreshing(boolean doScroll) {
        if (isRefreshing()) {
            return;
        }
        startRefreshing(true);
    }

    /** Ends the refresh: the indicators go back to idle and out of view. */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            resetPull();
        }
    }

    /** Same as {@link #onRefreshComplete()}. */
    public final void stopRefreshing() {
        onRefreshComplete();
    }

    /** Pulling past the ends while the list over-scrolls is not rebuilt: the flag is accepted and ignored. */
    public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
    }

    // ------------------------------------------------------------------ refresh state

    private void startRefreshing(boolean fromStart) {
        state = STATE_REFRESHING;
        beingDragged = false;
        pullingFromStart = fromStart;
        headerIndicator.show(fromStart ? STATE_REFRESHING : STATE_RESET);
        footerIndicator.show(fromStart ? STATE_RESET : STATE_REFRESHING);
        scrollTo(0, fromStart ? -indicatorHeight : indicatorHeight);
        if (onRefreshListener != null) {
            if (fromStart) {
                onRefreshListener.onPullDownToRefresh(this);
            } else {
                onRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private void resetPull() {
        state = STATE_RESET;
        headerIndicator.show(STATE_RESET);
        footerIndicator.show(STATE_RESET);
        scrollTo(0, 0);
    }

    // ------------------------------------------------------------------ touch handling

    private boolean isPullAllowed() {
        return state != STATE_REFRESHING;
    }

    /** Starts a drag once the finger moved vertically past the touch slop in an allowed direction. */
    private void checkForDragStart(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        float dy = y - lastY;
        float dx = x - lastX;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        if (dy > 0 && isReadyForPullStart()) {
            pullingFromStart = true;
        } else if (dy < 0 && mode == Mode.BOTH && isReadyForPullEnd()) {
            pullingFromStart = false;
        } else {
            return;
        }
        beingDragged = true;
        lastX = x;
        lastY = y;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isPullAllowed()) {
            beingDragged = false;
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            beingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && beingDragged) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            initialY = lastY = ev.getY();
            lastX = ev.getX();
            beingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            checkForDragStart(ev);
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isPullAllowed()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch (e.g. over the empty view).
                initialY = lastY = ev.getY();
                lastX = ev.getX();
                beingDragged = false;
                return isReadyForPullStart() || (mode == Mode.BOTH && isReadyForPullEnd());
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    checkForDragStart(ev);
                }
                if (beingDragged) {
                    lastY = ev.getY();
                    lastX = ev.getX();
                    onPull();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!beingDragged) {
                    return false;
                }
                beingDragged = false;
                if (state == STATE_RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefreshing(pullingFromStart);
                } else {
                    resetPull();
                }
                return true;
            default:
                return false;
        }
    }

    /** Moves the content by half the finger's travel and updates the indicator being revealed. */
    private void onPull() {
        float distance = initialY - lastY;
        distance = pullingFromStart ? Math.min(distance, 0) : Math.max(distance, 0);
        int scroll = Math.round(distance / FRICTION);
        int maxScroll = Math.max(indicatorHeight * 2, Math.round(getHeight() / FRICTION));
        scroll = Math.max(-maxScroll, Math.min(maxScroll, scroll));
        scrollTo(0, scroll);
        state = Math.abs(scroll) >= indicatorHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH;
        (pullingFromStart ? headerIndicator : footerIndicator).show(state);
    }

    // ------------------------------------------------------------------ indicator

    /** A spinner and a label; the top one talks about refreshing, the bottom one about loading more. */
    private static class Indicator extends LinearLayout {
        private final boolean atStart;
        private final ProgressBar progress;
        private final TextView label;

        Indicator(Context context, boolean atStart) {
            super(context);
            this.atStart = atStart;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);

            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progress.setIndeterminate(true);
            progress.setVisibility(GONE);
            LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            progressParams.rightMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    getResources().getDisplayMetrics()));
            addView(progress, progressParams);

            label = new TextView(context);
            label.setTextColor(Color.rgb(0x88, 0x88, 0x88));
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            show(STATE_RESET);
        }

        void show(int state) {
            progress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
            switch (state) {
                case STATE_RELEASE_TO_REFRESH:
                    label.setText(atStart ? "松开刷新" : "松开加载更多");
                    break;
                case STATE_REFRESHING:
                    label.setText(atStart ? "正在刷新..." : "正在加载...");
                    break;
                default:
                    label.setText(atStart ? "下拉刷新" : "上拉加载更多");
                    break;
            }
        }
    }
}
