/*
 * Keeps one exact wall-clock alarm per stored notification, each of which starts Service with that
 * notification's id, title and message. Both schedule methods and cancel cancel the alarms of all
 * rows now in DBHelper, change the table, then set alarms again for every remaining row; clear
 * skips the last step. The shared static context must be set through setContext or onReceive
 * before any other call, since the database helper and AlarmManager are both reached through it.
 */
package com.selvaren.localnotification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Iterator;
import java.util.List;

public class Manager extends BroadcastReceiver 
{
	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String MESSAGE = "message";
	public static final String TIMESTAMP = "timestamp";
	
	private static Context sContext = null;
	/**
	 * Created once from whichever context is current on first use and kept afterwards.
	 */
	private static DBHelper sDBHelper = null;
	
	@Override 
	public void onReceive(Context context, Intent intent)
	{
		sContext = context;
		rescheduleFromDB();
	}
	
	private static DBHelper getDBHelper()
	{
		if (sDBHelper == null)
		{
			sDBHelper = new DBHelper(sContext);
		}
		return sDBHelper;
	}
	
	public static void setContext(Context context)
	{
		sContext = context;
	}
	
	public static void schedule(int id, String title, String message, double delaySeconds)
	{
		// Seconds become milliseconds from now, so 2.5 schedules the alarm 2500 ms ahead.
		long timestamp = System.currentTimeMillis() + (long)(1000 * delaySeconds);
		Model model = new Model(id, title, message, timestamp);

		cancelAllSchedules();
		getDBHelper().addOrUpdateItem(model);
		rescheduleFromDB();
	}

	public static void schedule(int id, String title, String message, long utcTimestamp)
	{
		Model model = new Model(id, title, message, utcTimestamp);
		
		cancelAllSchedules();
		getDBHelper().addOrUpdateItem(model);
		rescheduleFromDB();
	}
	
	public static void cancel(int id)
	{
		// Cancelling must precede the delete, because cancelAllSchedules finds alarms through the
		// rows still in the table.
		cancelAllSchedules();
		getDBHelper().deleteItem(id);
		rescheduleFromDB();
	}
	
	public static void clear()
	{
		// No reschedule follows because the table is now empty.
		cancelAllSchedules();
		getDBHelper().clear();
	}
	
	// Create all required alarms based on notifications stored in db
	private static void rescheduleFromDB()
	{
		List<Model> models = getDBHelper().getItems();
		Iterator<Model> itr = models.iterator();
		while (itr.hasNext())
		{
			Model model = itr.next();

			PendingIntent intent = createPendingIntent(model);
			schedule(model.mTimestamp, intent);
		}		
	}
	
	@SuppressLint("NewApi") // build version is checked below
	private static void schedule(long timestamp, PendingIntent intent)
	{
		AlarmManager am = (AlarmManager)sContext.getSystemService(Context.ALARM_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			am.setExact(AlarmManager.RTC_WAKEUP, timestamp, intent);
		}
		else
		{
			am.set(AlarmManager.RTC_WAKEUP, timestamp, intent);
		}
	}
	
	private static void cancelAllSchedules()
	{
		List<Model> models = getDBHelper().getItems();
		if (models != null)
		{
			Iterator<Model> itr = models.iterator();
			while (itr.hasNext())
			{
				Model model = itr.next();
	
				PendingIntent intent = createPendingIntent(model);
				AlarmManager am = (AlarmManager)sContext.getSystemService(Context.ALARM_SERVICE);
				am.cancel(intent);
			}
		}
	}
	
	private static PendingIntent createPendingIntent(Model model)
	{
		Intent intent = new Intent(sContext, Service.class);
		intent.putExtra(ID, model.mID);
		intent.putExtra(TITLE, model.mTitle);
		intent.putExtra(MESSAGE, model.mMessage);
		
		// The id doubles as the request code, so each notification id has its own PendingIntent,
		// and rebuilding one replaces its extras instead of adding a second alarm.
		return PendingIntent.getService(sContext, model.mID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
