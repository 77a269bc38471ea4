package mtx.andorid.mtxschool.util;

import android.text.TextUtils;

import mtx.andorid.MtxSchool;

/**
 * 服务器资源地址工具
 */
public class ResourceUtil {

    private static final String DOWNLOAD_SUB_URL = "rest/v1/resource/download/";

    /**
     * Download URL of a resource (image) stored on the server under uuid. Never null: a null, blank
     * or "null" uuid (callers often pass uuid + "") gives "", so the image loader shows its default
     * image.
     */
    public static String generate(String uuid) {
        if (uuid == null) {
            return "";
        }
        String trimmed = uuid.trim();
        if (TextUtils.isEmpty(trimmed) || "null".equals(trimmed)) {
            return "";
        }
        return MtxSchool.getConfig().getServerUrl() + DOWNLOAD_SUB_URL + trimmed;
    }
}
