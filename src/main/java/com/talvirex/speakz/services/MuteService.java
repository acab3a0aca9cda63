/*
 * Receives an unmute moment as int extras, assembles it into a Calendar at second 0, and hands it
 * with the request code to a NotifyAlarmTask, whose run() is called directly on the thread running
 * onStartCommand. Binding returns a MuteBinder with no members of its own.
 */
package com.talvirex.speakz.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

public class MuteService extends Service {


    private final IBinder binder = new MuteBinder();

    public MuteService() {

    }


    public class MuteBinder extends Binder {

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("ScheduleService Reminder", "Received start id " + startId + ": " + intent);
        // START_STICKY lets the system recreate the service with a null intent, which this check
        // skips.
        if (intent != null) {
            // These defaults apply only when an extra is missing.
            int year = intent.getIntExtra("year", 2015);
            int month = intent.getIntExtra("month", 1);
            int day = intent.getIntExtra("day", 1);
            int hr = intent.getIntExtra("hr", 0);
            int min = intent.getIntExtra("min", 0);
            int reqCode = intent.getIntExtra("code", 0);

            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            // The month extra is already zero-based, as Calendar.MONTH expects.
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);
            cal.set(Calendar.HOUR_OF_DAY, hr);
            cal.set(Calendar.MINUTE, min);
            cal.set(Calendar.SECOND, 0);
            runScheduledTask(cal, reqCode);
        }

        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    public void runScheduledTask(Calendar cal, int reqCode) {

        NotifyAlarmTask task = new NotifyAlarmTask(this, cal, reqCode);
        task.run();

    }

}
