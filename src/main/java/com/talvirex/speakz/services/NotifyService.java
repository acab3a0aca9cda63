/*
 * Clears the user's timed mute when started with the INTENT_NOTIFY boolean extra set to true. It
 * resets the isMute, muteFor and unMuteTime preferences, just as DefaultBroadCastReceiver does for
 * an expired unmute time. A timeStamp extra is accepted and logged, but it does not change the
 * outcome.
 */
package com.talvirex.speakz.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.talvirex.speakz.PreferenceStore;

public class NotifyService extends Service {

    private NotificationManager notificationManager;

    private final IBinder binder = new NotifyBinder();

    public class NotifyBinder extends Binder {

    }

    @Override
    public void onCreate() {
        Log.i("NotifyService", "onCreate()");
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        // Starts without this flag set to true do nothing.
        if (intent.getBooleanExtra("com.talvirex.speakz.services.INTENT_NOTIFY", false)) {
            long currentTime = System.currentTimeMillis();
            long timeStamp;
            if (intent.hasExtra("timeStamp")) {
                // The timeStamp only feeds the log line in clearMute and defaults to the current
                // time.
                timeStamp = intent.getLongExtra("timeStamp", currentTime);
            } else {
                timeStamp = currentTime;
            }
            clearMute(timeStamp);
        }


        // START_NOT_STICKY means that if the system kills the service, it is not recreated unless
        // start requests are still pending.
        return START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Resets all three preferences together, so isMute, muteFor and unMuteTime stay consistent
     * with each other.
     */
    public void clearMute(long timeStamp) {
        Log.d("ShowNotification", "timeStamp:" + timeStamp + "");
        PreferenceStore.setBoolean("isMute", false);
        PreferenceStore.setInt("muteFor", 0);
        PreferenceStore.setString("unMuteTime", "");

    }


}
