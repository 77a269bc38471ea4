/*
 * Keeps the logged-in user's profile in one app-wide SharedPreferences store, reached through a
 * single shared instance. saveUserInfoInSP writes each AppUser field under its own key in one
 * commit, and getUserInfoInSP builds a new AppUser back from those keys. The password is stored as
 * RSAUtils.encrypt output and turned back with RSAUtils.decrypt on read. The single-value getters
 * each read one key with a zero default, saveUserPhone rewrites the whole record, and
 * ClearUserInfoInSP wipes the store.
 */
package mtx.andorid.mtxschool.usermanager.datasource;

import android.content.SharedPreferences;

import common.util.RSAUtils;
import common.util.SpUtil;

import mtx.andorid.MtxSchool;
import mtx.andorid.mtxschool.usermanager.entity.AppUser;

public class UserInfoSharePreference {

  private static final UserInfoSharePreference userInfoSharePreference = new UserInfoSharePreference();
  /**
   * Set once when the class is first loaded, so MtxSchool.getContext() must already return a
   * usable context by then; every method here goes through this one handle.
   */
  public static SharedPreferences sharedPreferences = SpUtil.getSharePreference(MtxSchool.getContext());
  public static final long DEFAULT_USER_ID = 0l;
  public static final long DEFAULT_STAFF_ID = 0l;
  public static final long DEFAULT_KDS_ID = 0l;
  private static final long DEFAULT_CLASS_ID = 0l;

  private UserInfoSharePreference(){}

  public final static UserInfoSharePreference getInstance(){
    return userInfoSharePreference;
  }

  /**
   * Writes all fields through one editor and commits synchronously, returning commit()'s result;
   * false means the batch was not written.
   */
  public boolean saveUserInfoInSP(AppUser appUser){
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putLong("userId", appUser.getUserId());
    editor.putString("loginName", appUser.getLoginName());
    editor.putString("nickName", appUser.getNickName());
    editor.putString("userEmail", appUser.getUserEmail());
    editor.putString("userPhone", appUser.getUserPhone());
    editor.putString("userStatusCode", appUser.getUserStatusCode());
    editor.putString("userTypeCode", appUser.getUserTypeCode());
    editor.putString("userPassword", RSAUtils.encrypt(appUser.getUserPassword(), MtxSchool.getContext()));
    editor.putLong("schoolId", appUser.getSchoolId());
    editor.putString("headImgResourceUuid", appUser.getHeadImgResourceUuid());
    editor.putLong("classId", appUser.getClassId());
    editor.putLong("kdsId", appUser.getKdsId());
    editor.putLong("staffId", appUser.getStaffId());
    editor.putString("staffDuty", appUser.getStaffDuty());
    return editor.commit();
  }

  /**
   * Each key falls back to what a freshly built AppUser already holds, so a missing key keeps
   * AppUser's own default rather than a value chosen here.
   */
  public AppUser getUserInfoInSP(){
    SharedPreferences sp = sharedPreferences;
    AppUser appUser = new AppUser();
    appUser.setUserId(sp.getLong("userId",appUser.getUserId()));
    appUser.setLoginName(sp.getString("loginName", appUser.getLoginName()));
    appUser.setNickName(sp.getString("nickName", appUser.getNickName()));
    appUser.setUserPassword(RSAUtils.decrypt(sp.getString("userPassword", appUser.getUserPassword()), MtxSchool.getContext()));
    appUser.setUserEmail(sp.getString("userEmail", appUser.getUserEmail()));
    appUser.setUserPhone(sp.getString("userPhone", appUser.getUserPhone()));
    appUser.setUserStatusCode(sp.getString("userStatusCode", appUser.getUserStatusCode()));
    appUser.setUserTypeCode(sp.getString("userTypeCode",appUser.getUserTypeCode()));
    appUser.setSchoolId(sp.getLong("schoolId",appUser.getSchoolId()));
    appUser.setHeadImgResourceUuid(sp.getString("headImgResourceUuid",appUser.getHeadImgResourceUuid()));
    appUser.setClassId(sp.getLong("classId",appUser.getClassId()));
    appUser.setKdsId(sp.getLong("kdsId",appUser.getKdsId()));
    appUser.setStaffId(sp.getLong("staffId",appUser.getStaffId()));
    appUser.setStaffDuty(sp.getString("staffDuty",appUser.getStaffDuty()));
    return appUser;
  }

  public long getUserIdInSP(){
    return sharedPreferences.getLong("userId", DEFAULT_USER_ID);
  }

  public long getUserStaffIdInSP(){
    return sharedPreferences.getLong("staffId",DEFAULT_STAFF_ID);
  }

  /**
   * Returns a boxed Long, but it comes from getLong with a zero default, so it is never null.
   */
  public Long getClassIdInSp() {
    return sharedPreferences.getLong("classId",DEFAULT_CLASS_ID);
  }

  public long getKdsIdInSp(){
    return sharedPreferences.getLong("kdsId",DEFAULT_KDS_ID);
  }

  /**
   * Read-modify-write: loads the whole record, decrypting the password, changes the phone, then
   * saves everything again with the password encrypted afresh; the commit result is dropped.
   */
  public void saveUserPhone(String userPhone){
    AppUser appUser = getUserInfoInSP();
    appUser.setUserPhone(userPhone);
    saveUserInfoInSP(appUser);
  }

  /**
   * Clears every key in this preferences store, not only the ones saveUserInfoInSP writes, and
   * commits synchronously.
   */
  public void ClearUserInfoInSP(){
    sharedPreferences.edit().clear().commit();
  }
}
