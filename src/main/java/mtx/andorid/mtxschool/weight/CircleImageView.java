package mtx.andorid.mtxschool.weight;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 圆形头像: draws the current drawable centre-cropped into a circle. The drawable itself is kept
 * as set, so getDrawable() returns it.
 */
public class CircleImageView extends RoundImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addShape(Path path, RectF content) {
        path.addCircle(content.centerX(), content.centerY(), Math.min(content.width(), content.height()) / 2f,
                Path.Direction.CW);
    }
}
