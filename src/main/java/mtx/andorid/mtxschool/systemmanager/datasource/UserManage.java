/*
 * Reads, saves and updates locally stored AppUser records for the user-management screens.
 * Passwords are RSA-encrypted with a Context before saving. The lookups by login name or phone
 * decrypt them again.
 */
package mtx.andorid.mtxschool.systemmanager.datasource;

import android.content.Context;

import com.lidroid.xutils.db.sqlite.Selector;

import common.datasource.db.BaseEntityDao;
import common.util.RSAUtils;

import java.util.List;

import mtx.andorid.MtxSchool;
import mtx.andorid.mtxschool.usermanager.entity.AppUser;

/**
 * 用户管理相关的页面调用
 */
public class UserManage {

    /**
     * Each instance binds to the user database when it is created.
     */
    private BaseEntityDao baseEntityDao= BaseEntityDao.getInstance(MtxSchool.DB_MARK_APP_USER);

    public static UserManage getInstance(){
        return new UserManage();
    }

    public List<AppUser> getUsers(){
        Selector selector=Selector.from(AppUser.class);
        return baseEntityDao.getAll(selector);
    }

    public void saveUser(Context context,AppUser user, String password, boolean isSavePassword){
        // The typed password is stored RSA-encrypted; in every other case it is cleared before saving.
        if(isSavePassword&&password!=null){
            user.setUserPassword(RSAUtils.encrypt(password, context));
        }else {
            user.setUserPassword(null);
        }
        baseEntityDao.insertOrUpdate(user);
    }

    /**
     * Returns the decrypted password for the first user with this login name. It returns null when
     * the name is null, no user matches or no password was kept.
     */
    public  String getPasswordByLoginName(String loginName,Context context){
        String password=null;
        if(loginName!=null){
            Selector selector=Selector.from(AppUser.class);
            selector.where("loginName", "=", loginName);
            AppUser user= baseEntityDao.getEntityBySelector(selector);
            if(user!=null&&user.getUserPassword()!=null){
                password= RSAUtils.decrypt(user.getUserPassword(),context);
            }
        }
        return password;
    }

    /**
     * Works the same way as the login-name lookup, but matches on the userPhone column.
     */
    public String getPasswordByUserPhone(String userPhone, Context context) {
        String password=null;
        if(userPhone!=null){
            Selector selector=Selector.from(AppUser.class);
            selector.where("userPhone", "=", userPhone);
            AppUser user= baseEntityDao.getEntityBySelector(selector);
            if(user!=null&&user.getUserPassword()!=null){
                password= RSAUtils.decrypt(user.getUserPassword(),context);
            }
        }
        return password;
    }

    /**
     * 对用户进行更新,此方法比较特殊,比较少用
     */
    public void updateUser(AppUser tempUser) {
        // Loads the stored record by id and copies only the head image and nick name onto it. All
        // other stored fields, including the password, stay as they were.
        AppUser user=baseEntityDao.getEntityById(AppUser.class,tempUser.getUserId());
        user.setHeadImgResourceUuid(tempUser.getHeadImgResourceUuid());
        user.setNickName(tempUser.getNickName());
        baseEntityDao.insertOrUpdate(user);
    }
}
