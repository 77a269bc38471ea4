package mtx.andorid.mtxschool.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * A GridView that measures to the full height of its cells, for use inside list rows and scroll
 * views. A tap on a blank part of the grid (no cell under the finger) is reported to the
 * OnTouchBlankPositionListener.
 */
public class GridViewForScrollView extends GridView {

    private OnTouchBlankPositionListener onTouchBlankPositionListener;
    private final int touchSlop;
    private float downX;
    private float downY;

    public interface OnTouchBlankPositionListener {
        /**
         * @return the value onTouchEvent returns for the tap
         */
        boolean onTouchBlankPosition();
    }

    public GridViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
        this.onTouchBlankPositionListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (onTouchBlankPositionListener != null
                        && Math.abs(ev.getX() - downX) < touchSlop
                        && Math.abs(ev.getY() - downY) < touchSlop
                        && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
                    return onTouchBlankPositionListener.onTouchBlankPosition();
                }
                break;
            default:
                break;
        }
        return handled;
    }
}
