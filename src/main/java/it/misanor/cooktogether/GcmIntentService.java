/*
 * Handles an incoming push message carrying "testo" and "parametri" extras. When the top activity
 * of the most recent task belongs to this app's package, the message is broadcast again with
 * action it.misanor.notifica for the running app. Otherwise a status bar notification is posted
 * that opens HomeTabActivity with the same extras.
 */
package it.misanor.cooktogether;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.List;

public class GcmIntentService extends IntentService {

	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	private static final String TAG = null;
	NotificationCompat.Builder builder;

	public GcmIntentService() {
		super("GcmIntentService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {

		String message = intent.getExtras().getString("testo");

		String parametri = intent.getExtras().getString("parametri");
		
		ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		
		// Only the most recent task is requested, and its top activity decides which path is
		// taken.
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		
		ActivityManager.RunningTaskInfo taskInfo = tasks.get(0);
		
		ComponentName componentInfo = taskInfo.topActivity;
		
		// app in foreground: hand the notification over to the running app
		if (componentInfo.getPackageName().equalsIgnoreCase("it.misanor.cooktogether")) {
			
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("it.misanor.notifica");
			broadcastIntent.putExtra("parametri", parametri);
			broadcastIntent.putExtra("messaggio", message);
			
			this.sendBroadcast(broadcastIntent);
			
		} else {
			GeneraNotifica(message, parametri);

		}
		
		// Runs after both paths to complete the wakeful handling of this intent.
		LibreriaNotifiche.completeWakefulIntent(intent);

	}
	
	
	/**
	 * Builds a notification with vibration, sound and auto-cancel, whose tap opens
	 * HomeTabActivity.
	 */
	private void GeneraNotifica(String message, String parametri) {

		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);

		notification.defaults |= Notification.DEFAULT_VIBRATE;

		String title = this.getString(R.string.app_name);

		Intent notificationIntent = new Intent(this,
				HomeTabActivity.class);
		// CLEAR_TOP closes any activities above an existing HomeTabActivity instead of stacking a
		// new one over them.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		notificationIntent.putExtra("parametri", parametri);
		notificationIntent.putExtra("messaggio", message);

		// FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a tap delivers the newest
		// message's extras.
		PendingIntent intent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		notification.setLatestEventInfo(this, title, message, intent);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.defaults |= Notification.DEFAULT_SOUND;

		// The fixed id 0 makes each new notification replace the previous one.
		notificationManager.notify(0, notification);

	}

}
