/*
 * Started by the alarms Manager sets, it posts one notification from the id, title and message
 * extras and then removes that id's row so Manager does not set it again. Tapping the notification
 * relaunches the app's launch activity.
 */
package com.selvaren.localnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class Service extends android.app.Service
{
	public static String TAG = Service.class.getSimpleName();
	
	private static final int REQUEST_CODE_UNITY_ACTIVITY = 1001;
	
    @Override
    public IBinder onBind(Intent intent)
    {
        // Null means the service cannot be bound; it only works through start requests.
        return null;
    }

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
		// A sticky restart after the process was killed brings no intent, so nothing to post.
		if (intent == null)
		{
			return START_NOT_STICKY;
		}

		// Integer.MIN_VALUE marks a missing id; it is still used as the notification id but skips
		// the row delete.
		int id = intent.getIntExtra(Manager.ID, Integer.MIN_VALUE);
		String title = intent.getStringExtra(Manager.TITLE);
		String message = intent.getStringExtra(Manager.MESSAGE);
        
		if (title == null)
		{
			title = "Missing Title!";
		}
		
		if (message == null)
		{
			message = "Missing Title!";
		}
		
		Context context = getBaseContext();
		
        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    // A fixed request code means every notification shares one PendingIntent to the launch
	    // activity.
	    PendingIntent pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE_UNITY_ACTIVITY, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    Notification.Builder builder = new Notification.Builder(context.getApplicationContext());
        
	    builder.setContentIntent(pendingIntent);
	    builder.setContentText(message);
	    builder.setContentTitle(title);
	    builder.setWhen(System.currentTimeMillis());
	    builder.setAutoCancel(true);
	    // The small icon is looked up by the resource name app_icon among the app's drawables.
	    builder.setSmallIcon(context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName()));
	    builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
	    
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    // Posting again with the same id replaces that id's earlier notification.
	    notificationManager.notify(id, builder.build());

	    if (id != Integer.MIN_VALUE)
	    {
			DBHelper dbHelper = new DBHelper(this);
			dbHelper.deleteItem(id);
			dbHelper.close();
	    }
        return super.onStartCommand(intent, flags, startId);
    }
}
