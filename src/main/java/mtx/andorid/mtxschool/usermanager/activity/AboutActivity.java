/*
 * Shows the installed app's version name and code, and lets the user start an update check.
 * onCreate sets the layout, injects the annotated views, and fills the version label from the
 * package manager. A tap on the update menu shows a progress HUD with a status message, then runs
 * CheckUpdateAsyncTask with this activity and true.
 */
package mtx.andorid.mtxschool.usermanager.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import common.ui.activity.BaseActivity;

import mtx.andorid.MtxSchool;
import mtx.andorid.R;
import mtx.andorid.mtxschool.usermanager.request.CheckUpdateAsyncTask;
import mtx.andorid.mtxschool.weight.SettingMenu;

public class AboutActivity extends BaseActivity {

    @ViewInject(R.id.version_code)
    private TextView versionCode;

    @ViewInject(R.id.check_update_mode)
    private SettingMenu checkUpdateMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Injection has to follow setContentView, because the @ViewInject fields are looked up in
        // the inflated layout; initVersion and the listener below would otherwise touch null
        // views.
        ViewUtils.inject(this);
        initVersion();
        checkUpdateMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SVProgressHUD.showWithStatus(AboutActivity.this, "检查更新中");
                new CheckUpdateAsyncTask(AboutActivity.this, true).execute(new String[0]);
            }
        });
    }

    public void initVersion(){
        PackageManager packageManager = MtxSchool.getContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(MtxSchool.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo != null) {
            // The label is versionName, a dash, then versionCode, so name 1.2 with code 5 gives
            // "1.2-5". If the package lookup failed, the label keeps its layout text.
            versionCode.setText(packageInfo.versionName +"-"+ packageInfo.versionCode);
        }
    }
}
