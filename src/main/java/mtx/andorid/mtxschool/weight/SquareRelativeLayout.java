package mtx.andorid.mtxschool.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose height equals its width while square (the default); with
 * setSquareOnMeasure(false) it measures normally.
 */
public class SquareRelativeLayout extends RelativeLayout {

    private boolean squareOnMeasure = true;

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSquareOnMeasure(boolean squareOnMeasure) {
        this.squareOnMeasure = squareOnMeasure;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (squareOnMeasure) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
