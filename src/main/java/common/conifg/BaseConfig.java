package common.conifg;

import mtx.andorid.BuildConfig;

/**
 * App settings. The server URL is read from the system property mtx.server.url on every call, so it
 * can be set after this object exists.
 */
public class BaseConfig {

    public static final String PROPERTY_SERVER_URL = "mtx.server.url";
    public static final String DEFAULT_SERVER_URL = "http://localhost:8080/";

    private static final String UPDATE_SUB_URL = "rest/v1/app/latest";

    BaseConfig() {
    }

    public boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    /**
     * Base URL of the server, always ending in "/".
     */
    public String getServerUrl() {
        String url = System.getProperty(PROPERTY_SERVER_URL);
        if (url == null || url.trim().length() == 0) {
            url = DEFAULT_SERVER_URL;
        }
        url = url.trim();
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        return url;
    }

    public String getUpdateUrl() {
        return getServerUrl() + UPDATE_SUB_URL;
    }
}
