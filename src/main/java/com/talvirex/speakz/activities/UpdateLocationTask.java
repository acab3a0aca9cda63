package com.talvirex.speakz.activities;

import android.location.Location;
import android.os.AsyncTask;

class UpdateLocationTask extends AsyncTask
{
    final HomeActivity homeActivity;

    UpdateLocationTask(HomeActivity activity)
    {
        super();
        homeActivity = activity;
    }

    @Override
    protected Object doInBackground(Object params[])
    {
        return updateLocation((Location[])params);
    }

    protected Void updateLocation(Location locations[])
    {
        try
        {
            Location location = locations[0];
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            homeActivity.updateLocation(latitude, longitude);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return null;
    }
}
