package com.talvirex.speakz.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talvirex.speakz.adapters.HomePagerAdapter;

class FragmentReloadReceiver extends BroadcastReceiver {

    final UserOptionsFragment owner;

    FragmentReloadReceiver(UserOptionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Receiver", "onRx: " + String.valueOf(owner.pager));
        if(owner.pager != null) {
            owner.pagerAdapter = new HomePagerAdapter(owner.
                    getChildFragmentManager());
            owner.pager.setAdapter(owner.pagerAdapter);
            owner.pager.setCurrentItem(2);
        }
    }
}
