package mtx.andorid.mtxschool.usermanager.entity;

/**
 * 版本更新信息, JSON {"build":"23","update_url":"http..."}. build is the latest versionCode as a string
 * holding an integer; update_url is opened in the browser to download it.
 */
public class CheckUpdate {

    // 最新版本号 (versionCode)
    private String build;
    // 下载地址
    private String update_url;

    public String getBuild() {
        return build;
    }

    public String getUpdate_url() {
        return update_url;
    }
}
