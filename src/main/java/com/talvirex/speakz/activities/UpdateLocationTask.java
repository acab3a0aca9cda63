/*
 * Sends a location update off the main thread. The first Location passed to the task supplies the
 * latitude and longitude for HomeActivity.updateLocation.
 */
package com.talvirex.speakz.activities;

import android.location.Location;
import android.os.AsyncTask;

class UpdateLocationTask extends AsyncTask
{
    final HomeActivity activity;

    UpdateLocationTask(HomeActivity homeActivity)
    {
        super();
        activity = homeActivity;
    }

    @Override
    protected Object doInBackground(Object params[])
    {
        return updateLocation((Location[])params);
    }

    protected Void updateLocation(Location locations[])
    {
        // Any failure, such as an empty array or a null location, is printed and swallowed, and
        // the task returns null.
        try
        {
            Location location = locations[0];
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            activity.updateLocation(latitude, longitude);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return null;
    }
}
