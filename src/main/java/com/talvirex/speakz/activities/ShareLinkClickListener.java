/*
 * Shares the invitation text followed by an HTML link built from the stored link text when the
 * share button is tapped. Any exception while building or sharing is ignored.
 */
package com.talvirex.speakz.activities;

import android.view.View;

import com.talvirex.speakz.R;

class ShareLinkClickListener implements View.OnClickListener {
    final SearchFragment fragment;
    final String shareUrl;

    ShareLinkClickListener(SearchFragment searchFragment, String url) {
        super();
        fragment = searchFragment;
        shareUrl = url;
    }

    @Override
    public void onClick(View view) {
        try {
            SearchFragment.shareText(fragment.activity, fragment.getResources().getString(R.string.str_invitation_text) + "  " + "<b" + "http://" + shareUrl + "</b>" + "<a href=\"" + shareUrl + "\">" + "http://" + shareUrl + "</a> ");

        } catch (Exception e) {
        }

    }

}
