package mtx.andorid.mtxschool.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 圆角图片: draws the current drawable centre-cropped with 6dp rounded corners.
 */
public class RoundImageView extends ImageView {

    private Paint maskPaint;
    private Path maskPath;
    private RectF rect = new RectF();
    private float cornerRadius;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);

        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics());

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
        // The picture is drawn centre-cropped into a layer, then everything outside the shape
        // (the inverse fill of its path) is cleared.
        int saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        rect.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        maskPath.reset();
        addShape(maskPath, rect);
        canvas.drawPath(maskPath, maskPaint);
        canvas.restoreToCount(saveCount);
    }

    /**
     * The shape the picture is cut to, within the content rectangle.
     */
    protected void addShape(Path path, RectF content) {
        path.addRoundRect(content, cornerRadius, cornerRadius, Path.Direction.CW);
    }
}
