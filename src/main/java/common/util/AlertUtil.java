package common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lidroid.xutils.util.LogUtils;

/**
 * Confirmation dialogs.
 */
public class AlertUtil {

    private AlertUtil() {
    }

    /**
     * Shows the message with 确定 (calls onConfirm; a null listener just closes) and, when there is
     * a listener, 取消 (only closes).
     */
    public static void BuildConfirmAlert(Context ctx, String message, DialogInterface.OnClickListener onConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", onConfirm);
        if (onConfirm != null) {
            builder.setNegativeButton("取消", null);
        }
        show(ctx, builder);
    }

    /**
     * Update prompt: 立即下载 calls onConfirm, 以后再说 only closes.
     */
    public static void BuildCheckUpdateConfirmAlert(Context ctx, String message, DialogInterface.OnClickListener onConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                .setTitle("版本更新")
                .setMessage(message)
                .setPositiveButton("立即下载", onConfirm)
                .setNegativeButton("以后再说", null);
        show(ctx, builder);
    }

    private static void show(Context ctx, AlertDialog.Builder builder) {
        if (ctx instanceof Activity && (((Activity) ctx).isFinishing() || ((Activity) ctx).isDestroyed())) {
            return;
        }
        try {
            builder.show();
        } catch (RuntimeException e) {
            // e.g. a context without a window
            LogUtils.e("alert not shown", e);
        }
    }
}
