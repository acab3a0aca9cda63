/*
 * Handles the device-boot broadcast by restoring the user's timed mute. It reads the saved unmute
 * time from PreferenceStore. If that time is still ahead, it starts MuteService with its parts;
 * otherwise it clears the mute preferences at once. Because scheduleMuteService uses the Context
 * saved by onReceive, it must only be called after a broadcast has been received.
 */
package com.talvirex.speakz.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.talvirex.speakz.PreferenceStore;

import java.util.Calendar;

public class DefaultBroadCastReceiver extends BroadcastReceiver {

    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        final String action = intent.getAction();
        // Any action other than boot completed is ignored.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            checkUnmuteTime();
        }
    }


    /**
     * Expects unMuteTime as "day-month-year hours:minutes". An empty value means no timed mute and
     * does nothing, while a value missing either part or holding a non-numeric field throws. The
     * month is used as a zero-based Calendar month throughout. For example, a stored 3 is set as
     * MONTH 3, passed on as 4, turned back into 3 by scheduleMuteService, and set again as MONTH 3
     * in MuteService. The return value is always false.
     */
    public boolean checkUnmuteTime() {
        String unMuteTimeStamp = PreferenceStore.getString("unMuteTime");
        if (!unMuteTimeStamp.equals("")) {
            String dateAndTime[] = unMuteTimeStamp.split(" ");
            String dateStr[] = dateAndTime[0].split("-");
            String timeStr[] = dateAndTime[1].split(":");

            int day = Integer.parseInt(dateStr[0]);
            int month = Integer.parseInt(dateStr[1]);
            int year = Integer.parseInt(dateStr[2]);

            Calendar calendarDate = Calendar.getInstance();
            calendarDate.set(Calendar.DAY_OF_MONTH, day);
            calendarDate.set(Calendar.MONTH, month);
            calendarDate.set(Calendar.YEAR, year);

            int hours = Integer.parseInt(timeStr[0]);
            int minutes = Integer.parseInt(timeStr[1]);
            boolean isFuture = isUnmuteTimeInFuture(calendarDate, hours, minutes);
            if (isFuture) {
                scheduleMuteService(year, month + 1, day, hours, minutes);
            } else {
                // These three resets match NotifyService.clearMute and leave the app unmuted.
                PreferenceStore.setBoolean("isMute", false);
                PreferenceStore.setInt("muteFor", 0);
                PreferenceStore.setString("unMuteTime", "");
            }
        }
        return false;
    }


    public boolean isUnmuteTimeInFuture(Calendar unMuteCalendar, int hours, int minutes) {
        boolean isFuture = true;
        Time now = new Time();
        now.setToNow();
        int currentDay = now.monthDay;
        int currentMonth = now.month;
        int currentYear = now.year;
        int currentHour = now.hour;
        int currentMinute = now.minute;


        int muteMonth = unMuteCalendar.get(Calendar.MONTH);
        int muteDayofMonth = unMuteCalendar.get(Calendar.DAY_OF_MONTH);
        int muteYear = unMuteCalendar.get(Calendar.YEAR);

        Time muteDate = new Time();
        // Time.set with day, month and year gives midnight at the start of the unmute day, so
        // after(now) is true only when that day is later than today.
        muteDate.set(muteDayofMonth, muteMonth, muteYear);
        boolean isLaterDay = muteDate.after(now);

        if(isLaterDay){
            return true;
        } else{
            // the hours of an unmute time on an earlier day count from that day
            hours -= 24 * (Time.getJulianDay(now.toMillis(false), now.gmtoff) - Time.getJulianDay(muteDate.toMillis(false), now.gmtoff));
            // With a day difference of 0, unmuting at 15:10 when it is 14:50 gives 15 > 14 and the
            // time is in the future. For yesterday at 23:00, the hours become 23 − 24 = −1, which
            // is below any current hour, so the time is past.
            if(hours<currentHour){
                return false;
            } else if(hours == currentHour){
                // An unmute minute equal to the current minute counts as already past.
                if(minutes<=currentMinute){
                    return false;
                }
            }
        }
        return isFuture;
    }

    public void scheduleMuteService(int year, int month, int day, int hr, int min) {
        // Seconds since the epoch, cut to an int, become the code that MuteService forwards to its
        // task as reqCode.
        int code = (int) (System.currentTimeMillis() / 1000);
        Intent serviceIntent = new Intent(context, MuteService.class);
        serviceIntent.putExtra("year", year);
        // Subtracting 1 undoes the +1 added by checkUnmuteTime, so MuteService receives the
        // zero-based month it sets directly.
        serviceIntent.putExtra("month", month - 1);
        serviceIntent.putExtra("day", day);
        serviceIntent.putExtra("hr", hr);
        serviceIntent.putExtra("min", min);
        serviceIntent.putExtra("code", code);
        context.startService(serviceIntent);
    }
}
