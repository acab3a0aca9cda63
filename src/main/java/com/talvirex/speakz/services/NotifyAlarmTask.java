/*
 * Schedules a one-shot wall-clock alarm that starts NotifyService at the given calendar time,
 * carrying a notify flag and the alarm time in milliseconds.
 */
package com.talvirex.speakz.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class NotifyAlarmTask implements Runnable {

	private final Context context;
	private final AlarmManager alarmManager;
	private final Calendar calendar;
	int requestCode;
	
	public NotifyAlarmTask(Context context ,Calendar calendar , int requestCode ) {
		this.context = context;
		this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		this.calendar = calendar;
		this.requestCode = requestCode;
		Log.d("MuteTask  - date ", calendar.get(Calendar.DAY_OF_MONTH)+"");
	}

	@Override
	public void run() {
		
		Intent intent = new Intent(context, NotifyService.class);
		intent.putExtra("com.talvirex.speakz.services.INTENT_NOTIFY", true);
		intent.putExtra("timeStamp", calendar.getTimeInMillis());
		
		// The request code keys the PendingIntent, so scheduling again with the same code replaces
		// the earlier alarm and its extras instead of adding a second one; RTC does not wake the
		// device.
		PendingIntent pendingIntent = PendingIntent.getService(context, requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT	| Intent.FILL_IN_DATA);
		alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
	}

}
