/*
 * Static helpers that show short toasts through the application context read once when the class
 * loads, and a debug variant that only logs the message.
 */
package common.util;

import android.content.Context;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;

import mtx.andorid.MtxSchool;

public class ToastUtil {
    private static Context mContext=MtxSchool.getContext();

    public static void show(CharSequence msg){
      Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
    }

    public static void showNetWorkError(){
        Toast.makeText(mContext,"额...服务器出了点状况,请重试",Toast.LENGTH_SHORT).show();
    }

    public static void showDebug(CharSequence msg){
        LogUtils.e("=============================showDebug:"+msg);
    }
}
