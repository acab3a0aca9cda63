/*
 * Rebuilds the fragment's pager when the kill broadcast arrives: a fresh HomePagerAdapter on the
 * child fragment manager replaces the old one, and the pager jumps to page 2, the phone contacts
 * tab. Nothing happens while the pager is still null, before onCreateView has bound it.
 */
package com.talvirex.speakz.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talvirex.speakz.adapters.HomePagerAdapter;

class FragmentReloadReceiver extends BroadcastReceiver {

    final UserOptionsFragment fragment;

    FragmentReloadReceiver(UserOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Receiver", "onRx: " + String.valueOf(fragment.pager));
        if(fragment.pager != null) {
            fragment.pagerAdapter = new HomePagerAdapter(fragment.
                    getChildFragmentManager());
            fragment.pager.setAdapter(fragment.pagerAdapter);
            fragment.pager.setCurrentItem(2);
        }
    }
}
