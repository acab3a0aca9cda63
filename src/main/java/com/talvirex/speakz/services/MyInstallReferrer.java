/*
 * Saves the install referrer from the incoming broadcast into PreferenceStore under "referrer".
 * The intent must carry extras, because getExtras() is dereferenced without a check.
 */
package com.talvirex.speakz.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talvirex.speakz.PreferenceStore;

public class MyInstallReferrer extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("###Reffer###","on Install refeer"+intent.getExtras().toString());
        PreferenceStore.setString("referrer",intent.getExtras().getString("referrer"));
        Log.d("###Reffer###","Reffer: "+PreferenceStore.getString("referrer"));
    }
}
