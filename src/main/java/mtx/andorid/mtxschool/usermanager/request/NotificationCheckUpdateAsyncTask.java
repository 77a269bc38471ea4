/*
 * Checks in the background whether a newer build of the app is published and, if so, opens its
 * update page. doInBackground fetches JSON from a fixed release endpoint, parses it with Gson into
 * CheckUpdate, and compares its build number with the installed versionCode. onPostExecute then
 * runs on the UI thread and, only on a true result, starts a VIEW intent for the update URL. That
 * URL comes from the checkUpdate field the background step filled in.
 */
package mtx.andorid.mtxschool.usermanager.request;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.google.gson.Gson;

import common.util.HttpDataTaskHelper;

import mtx.andorid.mtxschool.usermanager.entity.CheckUpdate;

public class NotificationCheckUpdateAsyncTask extends AsyncTask<String, String, Boolean> {
    private Context mContext;
    private Notification note;
    private NotificationManager notificationManager;
    private RemoteViews contentView;
    private CheckUpdate checkUpdate;
    public NotificationCheckUpdateAsyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Boolean hasNewVersion;
        try {
            String responseStr = HttpDataTaskHelper.getDataTask("https://api.fir.im/apps/latest/YOUR_APP_ID?api_token=YOUR_API_TOKEN&type=android");


            checkUpdate = new Gson().fromJson(responseStr, CheckUpdate.class);
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            int versionCode = pinfo.versionCode;
            // The remote build is a string parsed as an int, so a remote "13" against a local 12
            // gives true and "12" gives false. A missing or non-numeric value throws, and the
            // catch below turns that into false.
            int remoteVersionCode = Integer.parseInt(checkUpdate.getBuild());
            hasNewVersion = remoteVersionCode > versionCode ? true : false;

        } catch (Exception e) {
            e.printStackTrace();
            hasNewVersion = false;
        }

        return hasNewVersion;
    }


    @Override
    protected void onPostExecute(Boolean hasNewVersion) {
        super.onPostExecute(hasNewVersion);
        if (hasNewVersion) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(checkUpdate.getUpdate_url());
            intent.setData(content_url);
            mContext.startActivity(intent);
        }
    }
}
