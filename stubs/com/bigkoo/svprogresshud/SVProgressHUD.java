// Replacement for the SVProgressHUD library: only the members this app calls. The HUD is a view
// laid over the Activity's content (no separate window), one per Activity: a spinner or a
// success/error/info icon with a line of text. The icon kinds dismiss themselves after a moment;
// since nothing but a view is involved, finishing the Activity right after showing one is safe.
package com.bigkoo.svprogresshud;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a status HUD as an overlay view inside the Activity's content area rather than in a window
 * of its own. Each static call first re-posts itself to the main thread when it is made from
 * another thread. It then walks the Context's ContextWrapper chain to an Activity and looks up the
 * overlay by a shared tag object, so each Activity has at most one overlay and a later call
 * restyles that same overlay. The spinner stays until dismiss is called, while the icon kinds
 * remove themselves 1500 ms later; each new show first cancels a pending removal. A Context that
 * leads to no Activity, or to a destroyed one, only logs a warning and shows nothing.
 */
public class SVProgressHUD {

    /** How the screen around the HUD looks and whether it lets touches through. */
    public enum SVProgressHUDMaskType {
        /** Touches go through to the Activity. */
        None,
        /** Touches are blocked; the screen is dimmed. */
        Black
    }

    private static final String TAG = "SVProgressHUD";
    private static final Object HUD_TAG = new Object();
    private static final long AUTO_DISMISS_MS = 1500;

    private static final int KIND_SPINNER = 0;
    private static final int KIND_SUCCESS = 1;
    private static final int KIND_ERROR = 2;
    private static final int KIND_INFO = 3;

    private SVProgressHUD() {
    }

    public static void showWithStatus(Context context, String status) {
        show(context, KIND_SPINNER, status, SVProgressHUDMaskType.None);
    }

    public static void showWithStatus(Context context, String status, SVProgressHUDMaskType maskType) {
        show(context, KIND_SPINNER, status, maskType);
    }

    public static void showSuccessWithStatus(Context context, String status) {
        show(context, KIND_SUCCESS, status, SVProgressHUDMaskType.None);
    }

    public static void showErrorWithStatus(Context context, String status) {
        show(context, KIND_ERROR, status, SVProgressHUDMaskType.None);
    }

    public static void showInfoWithStatus(Context context, String status) {
        show(context, KIND_INFO, status, SVProgressHUDMaskType.None);
    }

    /** Hides the Activity's HUD if one is showing. */
    public static void dismiss(final Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismiss(context);
                }
            });
            return;
        }
        Activity activity = findActivity(context);
        if (activity == null) {
            return;
        }
        HudView hud = findHud(activity);
        if (hud != null) {
            hud.dismiss();
        }
    }

    private static void show(final Context context, final int kind, final String status,
                             final SVProgressHUDMaskType maskType) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(context, kind, status, maskType);
                }
            });
            return;
        }
        Activity activity = findActivity(context);
        if (activity == null || activity.isDestroyed()) {
            Log.w(TAG, "no live Activity to show \"" + status + "\" on");
            return;
        }
        ViewGroup content = contentOf(activity);
        if (content == null) {
            return;
        }
        HudView hud = findHud(activity);
        if (hud == null) {
            hud = new HudView(activity);
            content.addView(hud, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        hud.bringToFront();
        hud.show(kind, status, maskType == null ? SVProgressHUDMaskType.None : maskType);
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

    private static ViewGroup contentOf(Activity activity) {
        if (activity.getWindow() == null) {
            return null;
        }
        View content = activity.findViewById(android.R.id.content);
        if (content instanceof ViewGroup) {
            return (ViewGroup) content;
        }
        View decor = activity.getWindow().getDecorView();
        return decor instanceof ViewGroup ? (ViewGroup) decor : null;
    }

    private static HudView findHud(Activity activity) {
        ViewGroup content = contentOf(activity);
        if (content == null) {
            return null;
        }
        View view = content.findViewWithTag(HUD_TAG);
        return view instanceof HudView ? (HudView) view : null;
    }

    private static int dp(Context context, float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }

    /** The overlay: a mask filling the content area with the HUD box in its centre. */
    private static class HudView extends FrameLayout {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final StatusIcon icon;
        private final TextView text;

        private final Runnable autoDismiss = new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        };

        HudView(Context context) {
            super(context);
            setTag(HUD_TAG);

            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            int padding = dp(context, 16);
            box.setPadding(padding, padding, padding, padding);
            box.setMinimumWidth(dp(context, 100));
            box.setMinimumHeight(dp(context, 100));
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.argb(0xE0, 0x30, 0x30, 0x30));
            background.setCornerRadius(dp(context, 8));
            box.setBackground(background);
            box.setClickable(true);

            int iconSize = dp(context, 40);
            icon = new StatusIcon(context);
            box.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

            text = new TextView(context);
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setGravity(Gravity.CENTER);
            text.setMaxWidth(dp(context, 220));
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.topMargin = dp(context, 10);
            box.addView(text, textParams);

            addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        void show(int kind, String status, SVProgressHUDMaskType maskType) {
            handler.removeCallbacks(autoDismiss);
            applyMask(maskType);
            icon.setKind(kind);
            text.setText(status);
            text.setVisibility(status == null || status.length() == 0 ? GONE : VISIBLE);
            setVisibility(VISIBLE);
            if (kind != KIND_SPINNER) {
                handler.postDelayed(autoDismiss, AUTO_DISMISS_MS);
            }
        }

        private void applyMask(SVProgressHUDMaskType type) {
            if (type == SVProgressHUDMaskType.Black) {
                setBackgroundColor(Color.argb(0x80, 0, 0, 0));
            } else {
                setBackground(null);
            }
            // None lets touches reach the Activity; Black swallows them.
            setClickable(type != SVProgressHUDMaskType.None);
        }

        void dismiss() {
            handler.removeCallbacks(autoDismiss);
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(this);
            }
        }
    }

    /** A turning arc (spinner), or a white ring with a tick, a cross or an "i". */
    private static class StatusIcon extends View {
        private static final long SPIN_MS = 1000;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF arcBounds = new RectF();
        private int kind = KIND_SPINNER;

        StatusIcon(Context context) {
            super(context);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        void setKind(int kind) {
            this.kind = kind;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float size = Math.min(getWidth(), getHeight());
            if (size <= 0) {
                return;
            }
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float stroke = size / 14f;
            float r = size / 2f - stroke;
            paint.setStrokeWidth(stroke);
            paint.setStyle(Paint.Style.STROKE);
            if (kind == KIND_SPINNER) {
                float start = (SystemClock.uptimeMillis() % SPIN_MS) * 360f / SPIN_MS;
                arcBounds.set(cx - r, cy - r, cx + r, cy + r);
                canvas.drawArc(arcBounds, start, 270f, false, paint);
                postInvalidateOnAnimation();
                return;
            }
            canvas.drawCircle(cx, cy, r, paint);
            float u = r / 2f;
            switch (kind) {
                case KIND_SUCCESS:
                    canvas.drawLine(cx - u, cy, cx - u / 4f, cy + u * 0.7f, paint);
                    canvas.drawLine(cx - u / 4f, cy + u * 0.7f, cx + u, cy - u * 0.6f, paint);
                    break;
                case KIND_ERROR:
                    canvas.drawLine(cx - u * 0.7f, cy - u * 0.7f, cx + u * 0.7f, cy + u * 0.7f, paint);
                    canvas.drawLine(cx + u * 0.7f, cy - u * 0.7f, cx - u * 0.7f, cy + u * 0.7f, paint);
                    break;
                default:
                    canvas.drawLine(cx, cy - u * 0.1f, cx, cy + u, paint);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy - u * 0.6f, stroke * 0.8f, paint);
                    break;
            }
        }
    }
}
