/*
 * Downloads an update APK over HttpURLConnection on a worker thread, showing progress both in
 * notification 1002 and in a modal loading dialog. It then checks the file's package name and
 * signatures against the installed app before launching the installer. The constructor builds and
 * shows the notification and dialog at once, so it runs on the UI thread before execute.
 * downLoadUpdate publishes fractional progress that onProgressUpdate turns into percent.
 * onPostExecute or onCancelled removes both views.
 */
package mtx.andorid.mtxschool.usermanager.request;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;

import common.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import mtx.andorid.MtxSchool;
import mtx.andorid.R;

public class DownLoadUpdateAsyncTask extends AsyncTask<String,String,String>{

    private Context mContext;
    private String downloadUrl;
    /**
     * The notification, its RemoteViews and this manager are updated in place and reposted under
     * the same id.
     */
    private NotificationManager notificationManager = null;
    private Notification note;
    private RemoteViews contentView = null;

    private Dialog loadingDialog;
    private ProgressBar progressBar;

    /**
     * Percent (0–100 scale) recorded at the last view refresh, used to throttle refreshes.
     */
    float percent = 0;

    public DownLoadUpdateAsyncTask(Context mContext,String downloadUrl){
        this.mContext = mContext;
        this.downloadUrl = downloadUrl;
        this.notificationManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);

        note = new Notification();

        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        note.flags = Notification.FLAG_AUTO_CANCEL;
        // Custom progress layout, starting at 0% of a 100 maximum.
        contentView = new RemoteViews(mContext.getPackageName(),R.layout.view_notification_download_process);

        contentView.setTextViewText(R.id.notificationPercent,"0%");
        contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);

        note.contentView = contentView;
        note.icon = R.drawable.logo_full_size;
        note.tickerText = "正在下载";

        // An empty Intent, so tapping opens nothing specific; R.string.app_name serves only as the
        // request code.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, R.string.app_name, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        note.contentIntent = contentIntent;

        // Id 1002 is reused for every progress update and for the final cancel.
        notificationManager.notify(1002,note);

        //dialog显示
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View loadingView = inflater.inflate(R.layout.dialog_loading, null);// 得到加载view
        RelativeLayout layout = (RelativeLayout) loadingView.findViewById(R.id.dialog_view);// 加载布局
        ImageView spaceshipImage = (ImageView) loadingView.findViewById(R.id.img);

        progressBar = (ProgressBar) loadingView.findViewById(R.id.progress);

        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(mContext,
                R.anim.loading_animation);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        loadingDialog = new Dialog(mContext, R.style.loading_dialog);// 创建自定义样式dialog
        // Cancelable so that the back key triggers the confirmation listener below.
        loadingDialog.setCancelable(true);// 可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));// 设置布局
        loadingDialog.show();



        // The back key dismisses the dialog before this runs. "Continue" shows the same dialog
        // again. "Cancel" cancels the task with interruption and starts a silent
        // CheckUpdateAsyncTask, which only prompts if an update still exists.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("下载进行中,是否取消？");
                builder.setNegativeButton("继续下载", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //继续下载
                        loadingDialog.show();
                    }
                });
                builder.setPositiveButton("取消下载", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //cancel
                        DownLoadUpdateAsyncTask.this.cancel(true);
                        new CheckUpdateAsyncTask(mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                builder.show();
            }
        });
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //显示正在下载
        ToastUtil.show("正在下载更新,请耐心等待...");
    }
    @Override
    protected String doInBackground(String... params) {
        // The result is unused; the outcome shows as an installer launch or a failure toast.
        downLoadUpdate(mContext, downloadUrl);
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        //这里处理下载进度
        float newPercent = Float.parseFloat(values[0]) * 100;

        // Views refresh only after a move of more than 5 points: from 0, a new 5.5 refreshes, but
        // 4.9 is skipped.
        if(newPercent - percent > 5){
            // The views show percent as stored at the previous refresh, cast to int; it is
            // advanced to newPercent at the end of this block.
            int intPercent = (int)percent;

            LogUtils.d("percent = " + percent + "int percent = " + intPercent);
            note.contentView.setTextViewText(R.id.notificationPercent, intPercent + "%");
            note.contentView.setProgressBar(R.id.notificationProgress, 100, intPercent, false);
            notificationManager.notify(1002, note);

            progressBar.setProgress(intPercent);

            percent = newPercent;
        }

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // AsyncTask calls onCancelled instead of this after a cancel, so both methods remove the
        // notification and dialog.
        notificationManager.cancel(1002);

        loadingDialog.dismiss();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        notificationManager.cancel(1002);

        loadingDialog.dismiss();
    }

    private void downLoadUpdate(Context context,String downloadUrl){
        int length;
        byte[] buf;
        try{
            String mSavePath = null;
            File apkFile = null;
            // Runs only with external storage mounted; otherwise mSavePath stays null and the
            // install step is skipped without a message.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String sdpath = Environment.getExternalStorageDirectory() + "/";
                mSavePath = MtxSchool.UPDATE_SAVE_PATH;
                URL url = new URL(downloadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                length = conn.getContentLength();
                InputStream is = conn.getInputStream();
                // A fixed name, so each download overwrites the previous file in
                // MtxSchool.UPDATE_SAVE_PATH.
                String fileName = "mtx-update.apk";
                apkFile = new File(mSavePath, fileName);
                FileOutputStream fos = new FileOutputStream(apkFile);
                int count = 0;
                buf = new byte[1024];
                // Reads in 1 KB chunks. Each chunk publishes bytes so far over content length:
                // 512000 of 1024000 gives "0.5".
                do {
                    int numread = is.read(buf);
                    count += numread;
                    if (numread <= 0) {
                        // 下载完成
                        break;
                    }
                    // 更新进度
                    publishProgress("" + count * 1.0 / (length * 1.0));
                    fos.write(buf, 0, numread);
                } while (!isCancelled()); //点击取消就停止下载
                publishProgress("100");
                fos.close();
                is.close();
            }
            // 下载完成后安装apk
            if (mSavePath != null && apkFile != null && !isCancelled()) {
                installApk(context, apkFile);
            }
        }catch(MalformedURLException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
            // A cancel interrupts the read; only a real failure is reported.
            if (!isCancelled()) {
                showDownloadFailed(context);
            }
        }
    }

    private static void installApk(Context context, File installFile) {
        // A missing file or a signature mismatch reports failure instead of installing.
        if (!installFile.exists() || !isSignedLikeInstalledApp(context, installFile)) {
            showDownloadFailed(context);
        }else{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + installFile.toString()), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * Posts the download-failed toast to the main thread; the download and its checks run on the
     * worker thread, which has no Looper.
     */
    private static void showDownloadFailed(final Context context) {
        MtxSchool.globalHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "更新文件下载失败，请检查您的网络环境。", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true only if the archive declares this app's package name and its signature set
     * equals the installed app's. A missing or empty side returns false.
     */
    private static boolean isSignedLikeInstalledApp(Context context, File apkFile) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
                return false;
            }
            if (!context.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            // Compared as sets, so signature order does not matter.
            return new HashSet<>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<>(Arrays.asList(installedInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // The installed package cannot be found under its own name, so the check fails.
            e.printStackTrace();
            return false;
        }
    }
}
