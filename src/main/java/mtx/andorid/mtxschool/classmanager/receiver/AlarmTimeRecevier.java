/*
 * Broadcast receiver that posts an attendance reminder notification on weekdays only. On each
 * broadcast it reads the current day of the week, returns without posting on Saturday or Sunday,
 * builds a NotificationCompat reminder, scans running tasks to see whether one belongs to this
 * app, and attaches a content intent that opens MainActivity before posting the notification under
 * id 1.
 */
package mtx.andorid.mtxschool.classmanager.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.List;

import mtx.andorid.MtxSchool;
import mtx.andorid.R;
import mtx.andorid.mtxschool.MainActivity;
import mtx.andorid.mtxschool.usermanager.datasource.UserInfoSharePreference;

public class AlarmTimeRecevier extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		 // The calendar is set to the current time, so the weekday test uses the device's local
		 // day when the broadcast arrives.
		 Calendar calendar = Calendar.getInstance();
		 calendar.setTimeInMillis(System.currentTimeMillis());
		 Log.e("接受到了消息"+SystemClock.elapsedRealtime(), "接收到了消息哦"+calendar.get(Calendar.DAY_OF_WEEK));
			 // Calendar.SUNDAY is 1 and SATURDAY is 7, so a Friday value of 6 passes and builds
			 // the notification, while 7 or 1 skips everything below.
			 if(calendar.get(Calendar.DAY_OF_WEEK)!=Calendar.SATURDAY&&calendar.get(Calendar.DAY_OF_WEEK)!=Calendar.SUNDAY ){
		 Log.e("AlarmReceiver", "BroadcastReceiver.onReceive");
		 NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		 NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		// The empty Intent given here is only a placeholder; setContentIntent is called again with
		// appIntent before the notification is posted.
		mBuilder.setContentTitle("考勤信息")
				.setContentText("请确认您的考勤信息已经提交哦!")
				.setContentIntent(
						PendingIntent.getActivity(context, 1, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT))
				.setTicker("考情信息提醒");
		
		// Auto-cancel removes the reminder once the user taps it; DEFAULT_VIBRATE adds the default
		// vibration pattern when it is shown.
		mBuilder.setWhen(System.currentTimeMillis()).setPriority(
				Notification.PRIORITY_DEFAULT).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_VIBRATE).setSmallIcon(
						R.drawable.logo_bigger);
		Notification mNotification = mBuilder.build();
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;

		mNotification.flags =Notification.FLAG_NO_CLEAR;
		
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Up to 100 running tasks are checked; a task counts as this app's only when both its top
		// and its base activity belong to the package returned by MtxSchool.getContext().
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100); 
		Intent notificationIntent = new Intent(context, MainActivity.class);
		
		boolean isForeground = false;
		
//判断本应用的任务是否正在运行
		for (ActivityManager.RunningTaskInfo info : list) { 
			if (info.topActivity.getPackageName().equals(MtxSchool.getContext().getPackageName()) && info.baseActivity.getPackageName().equals(MtxSchool.getContext().getPackageName())) { 
				isForeground = true; 
				break; 
			} 
		} 
		
		
		if(UserInfoSharePreference.getInstance().getUserIdInSP()>=0&& isForeground){
		
		 notificationIntent = new Intent(context, MainActivity.class);
		 
		}
		
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver context; with the
		// launcher category and RESET_TASK_IF_NEEDED, a tap behaves like a launch from the home
		// screen and brings an existing task forward.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
		
		PendingIntent appIntent = PendingIntent.getActivity(context, 0,  
				notificationIntent, 0);
		mBuilder.setContentIntent(appIntent);
		// The builder is built again here, so the posted notification carries appIntent. Reusing
		// id 1 replaces any earlier reminder instead of stacking a new one.
		mNotificationManager.notify(1, mBuilder.build());
		
		
		 }
		
	}

}
