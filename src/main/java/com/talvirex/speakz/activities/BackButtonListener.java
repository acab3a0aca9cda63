/*
 * Click handler that WebViewFragment.setHeaderText puts on the action bar's menu button, turning
 * it into a back button that defers to HomeActivity.handleBack.
 */
package com.talvirex.speakz.activities;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
    final WebViewFragment fragment;

    BackButtonListener(WebViewFragment webViewFragment) {
        this.fragment = webViewFragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.homeActivity.handleBack();
    }
}
