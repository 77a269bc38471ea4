package common.ui.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * "Depth" page transition: the page moving left slides out normally, the page moving right stays in
 * place, fades out and shrinks to 75 %.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();

        if (position < -1) {
            // [-Infinity,-1): off-screen to the left
            page.setAlpha(0f);
        } else if (position <= 0) {
            // [-1,0]: the default slide
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else if (position <= 1) {
            // (0,1]: fade out and counteract the slide
            page.setAlpha(1 - position);
            page.setTranslationX(pageWidth * -position);
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else {
            // (1,+Infinity]: off-screen to the right
            page.setAlpha(0f);
        }
    }
}
