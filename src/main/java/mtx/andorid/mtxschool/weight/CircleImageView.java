package mtx.andorid.mtxschool.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import mtx.andorid.R;

/**
 * 圆形头像: draws the current drawable centre-cropped into a circle, with an optional border
 * (XML attributes borderWidth, borderColor). The drawable itself is kept as set, so
 * getDrawable() returns it.
 */
public class CircleImageView extends ImageView {

    private Paint maskPaint;
    private Path maskPath;
    private Paint borderPaint;
    private int borderWidth;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        int borderColor;
        try {
            borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_borderWidth, 0);
            borderColor = a.getColor(R.styleable.CircleImageView_borderColor, 0xFFFFFFFF);
        } finally {
            a.recycle();
        }

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        maskPath = new Path();
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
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

        if (borderWidth > 0) {
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
