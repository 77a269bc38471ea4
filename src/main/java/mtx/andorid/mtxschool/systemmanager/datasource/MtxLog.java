/*
 * Writes login attempts into the app log database and reads them back filtered by login type. Both
 * methods fetch the DAO for the same database mark and store it in the shared static field before
 * use. Each log row holds the whole user as JSON, the type and the local time.
 */
package mtx.andorid.mtxschool.systemmanager.datasource;

import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.Selector;

import common.datasource.db.BaseEntityDao;

import java.util.List;

import mtx.andorid.MtxSchool;
import mtx.andorid.mtxschool.systemmanager.entity.AppLoginLog;
import mtx.andorid.mtxschool.usermanager.entity.AppUser;

/**
 * 程序日志中心,日志记录中心
 */
public class MtxLog {

    private static String dbMark = MtxSchool.DB_MARK_APP_LOG ;

    private static BaseEntityDao dao;
    private static Gson gson = new Gson();

    public static final String LOG_TYPE_LOGIN_AUTO = "loginAuto";
    public static final String LOG_TYPE_LOGIN_LOGIN = "loginLogin";

    /**
     * 把登录的请求记录入数据库
     * @param user 登录信息存储
     * @param loginType 登录类型
     */
    public static void saveLoginLog(AppUser user,String loginType){
        // The DAO is looked up again on every call rather than cached once.
        dao= BaseEntityDao.getInstance(dbMark);
        // The entire AppUser object is turned into JSON, so every serialisable field of the user
        // goes into the log row.
        String content=gson.toJson(user);
        AppLoginLog loginLog=new AppLoginLog();
        loginLog.setLoginContent(content);
        loginLog.setLoginType(loginType);
        loginLog.setLoginTime(System.currentTimeMillis());
        dao.insertOrUpdate(loginLog);
    }

    /**
     * 查询某种登录方式的登录请求
     */
    public static List<AppLoginLog> getLoginLogs(String loginType){
        dao= BaseEntityDao.getInstance(dbMark);
        Selector selector=Selector.from(AppLoginLog.class);
        selector.where("loginType", "=", loginType);
        // Returns every row whose loginType matches exactly. Passing one of the two constants
        // above selects auto or manual logins.
        return dao.getAll(selector);
    }

}
