package com.talvirex.speakz.activities;

import android.view.View;

import com.talvirex.speakz.R;

/**
 * Share button: sends the same message as the long press on the link. Exceptions are swallowed, so
 * a failed share does nothing.
 */
class ShareLinkClickListener implements View.OnClickListener {
    final SearchFragment searchFragment;
    final String shareUrl;

    ShareLinkClickListener(SearchFragment fragment, String url) {
        super();
        searchFragment = fragment;
        shareUrl = url;
    }

    @Override
    public void onClick(View view) {
        try {
            SearchFragment.shareText(searchFragment.activity, searchFragment.getResources().getString(R.string.str_invitation_text) + "  " + "<b" + "http://" + shareUrl + "</b>" + "<a href=\"" + shareUrl + "\">" + "http://" + shareUrl + "</a> ");

        } catch (Exception e) {
        }

    }

}
