package mtx.andorid.mtxschool.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: draws the current drawable centre-cropped into a circle. The drawable itself is kept
 * as set, so getDrawable() returns it.
 */
public class CircleImageView extends ImageView {

    private Paint maskPaint;
    private Path maskPath;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        maskPath = new Path();
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (getDrawable() == null || width == 0 || height == 0) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        float contentWidth = width - left - getPaddingRight();
        float contentHeight = height - top - getPaddingBottom();
        float cx = left + contentWidth / 2f;
        float cy = top + contentHeight / 2f;
        float radius = Math.min(contentWidth, contentHeight) / 2f;

        // The picture is drawn centre-cropped into a layer, then everything outside the circle
        // (the inverse fill of the circle path) is cleared.
        int saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        maskPath.reset();
        maskPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.drawPath(maskPath, maskPaint);
        canvas.restoreToCount(saveCount);
    }
}
