package com.talvirex.speakz.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.talvirex.speakz.model.KeyValuePair;
import com.talvirex.speakz.model.MediaInfo;
import com.talvirex.speakz.model.PageItem;
import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class FragmentEventReceiver extends BroadcastReceiver {

    final UserOptionsFragment fragment;

    FragmentEventReceiver(UserOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("CHAT")) {
            MediaInfo mediaInfo = (MediaInfo) intent.getSerializableExtra("CHAT");
            ChatCache cache = ChatCache.getInstance();
            PageItem item = new PageItem();
            item.setSubtitle(mediaInfo.getTitle() + "");
            item.setUrl(mediaInfo.getAlbum());
            item.setDescription(mediaInfo.getArtist());
            item.setSubtitle(mediaInfo.getCode() + "");
            item.setAuthor(mediaInfo.getDuration());
            item.setPath(mediaInfo.getCoverUrl());
            item.setTitle(mediaInfo.getSubtitle());
            if ((mediaInfo.getCoverUrl() != null) && (!mediaInfo.getCoverUrl().equalsIgnoreCase("")))
                item.setLoaded(true);
            else
                item.setLoaded(false);
            cache.addMessage(Integer.parseInt(mediaInfo.getTitle()), item);
        } else if (intent.hasExtra("IDENTIFY_RESPONSE")) {
            Person response = (Person) intent.getSerializableExtra("IDENTIFY_RESPONSE");
            if (response.getAge() != -1) {
                if (response.getAge() == 1) {
                    ChatCache.getInstance().addSeenId(response.getSurname());
                } else if (response.getAge() == 0) {
                    fragment.showDeclineDialog(response);
                }
            }
        } else if (intent.hasExtra("IDENTIFY_REQUEST")) {
            Person request = (Person) intent.getSerializableExtra("IDENTIFY_REQUEST");
            fragment.showIdentifyDialog(request);
            ChatCache.getInstance().putRequest(request);
        } else if (intent.hasExtra("REVOKE_IDENTIFICATION")) {
            Bundle bundle = intent.getExtras();
            KeyValuePair pair = (KeyValuePair) bundle.getSerializable("REVOKE_IDENTIFICATION");
            fragment.showRevokeDialog(pair);
        }

        new Handler().postDelayed(new FragmentRefreshTask(this), 400);
    }

}
