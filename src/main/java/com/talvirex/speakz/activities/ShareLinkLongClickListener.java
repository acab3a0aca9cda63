/*
 * Shares the same invitation text and HTML link as the share button when the link text is
 * long-pressed, ignoring any exception.
 */
package com.talvirex.speakz.activities;

import android.view.View;

import com.talvirex.speakz.R;

class ShareLinkLongClickListener implements View.OnLongClickListener {
    final SearchFragment fragment;
    final String shareUrl;

    ShareLinkLongClickListener(SearchFragment searchFragment, String url) {
        super();
        fragment = searchFragment;
        shareUrl = url;
    }

    @Override
    public boolean onLongClick(View view) {
        try {

            SearchFragment.shareText(fragment.activity, fragment.getResources().getString(R.string.str_invitation_text) + "  " + "<b" + "http://" + shareUrl + "</b>" + "<a href=\"" + shareUrl + "\">" + "http://" + shareUrl + "</a> ");

        } catch (Exception e) {

        }
        // Returning true consumes the long press, so no further click handling follows it.
        return true;
    }

}
