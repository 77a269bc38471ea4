/*
 * Fetches update metadata on a worker thread and compares its build number with the installed
 * versionCode. On the main thread it then offers to open the update URL or, when showCheck is set,
 * says the app is current. doInBackground stores the parsed CheckUpdate in a field that the
 * dialog's click handler reads later.
 */
package mtx.andorid.mtxschool.usermanager.request;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;

import common.conifg.ConfigFactory;
import common.util.AlertUtil;
import common.util.HttpDataTaskHelper;

import mtx.andorid.mtxschool.usermanager.entity.CheckUpdate;

public class CheckUpdateAsyncTask extends AsyncTask<String,String,Boolean>{


    private Context mContext;
    private CheckUpdate checkUpdate;
    /**
     * When false, the up-to-date alert is suppressed, so a silent check shows nothing unless an
     * update exists.
     */
    private boolean showCheck;

    public CheckUpdateAsyncTask(Context context,boolean showCheck){

        mContext = context;
        this.showCheck = showCheck;
    }

    public CheckUpdateAsyncTask(Context context){
        mContext = context;
        showCheck = false;
    }
    @Override
    protected Boolean doInBackground(String... params) {
        Boolean hasNewVersion = null;
        try {
            // A blocking network call, acceptable because doInBackground runs off the main thread.
            String responseStr = HttpDataTaskHelper.getDataTask(ConfigFactory.getDefaultConfigInstance().getUpdateUrl());
            checkUpdate = new Gson().fromJson(responseStr,CheckUpdate.class);
            PackageManager pm = mContext.getPackageManager();
            //获取PackageInfo对象
            PackageInfo pinfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            int versionCode =  pinfo.versionCode;
            // The remote build is a string; a parse failure lands in the catch below.
            int remoteVersionCode = Integer.parseInt(checkUpdate.getBuild());
            // Remote "42" against installed 41 gives true; equal numbers give false.
            hasNewVersion = remoteVersionCode > versionCode ? true : false;

        } catch (Exception e) {
            // Any failure, whether network, JSON, missing package or parse, counts as no new
            // version.
            hasNewVersion = false;
            e.printStackTrace();
        }
        return hasNewVersion;
    }

    @Override
    protected void onPostExecute(Boolean hasNewVersion) {

        //如果SVProgressHUD进度框当前在显示，则进行关闭
        SVProgressHUD.dismiss(mContext);

        super.onPostExecute(hasNewVersion);

        if(hasNewVersion){
            AlertUtil.BuildCheckUpdateConfirmAlert(mContext, "应用存在更新,是否立即下载？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ACTION_VIEW on the update URL hands the download to whichever app handles
                    // that URI.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(checkUpdate.getUpdate_url());
                    intent.setData(content_url);
                    mContext.startActivity(intent);
                }
            });
        }else{
            if(showCheck){
                AlertUtil.BuildConfirmAlert(mContext, "恭喜您，当前已是最新版本。", null);
            }
        }
    }
}
