/*
 * Click handler that toggles HomeActivity's sliding menu, opening it when closed and closing it
 * when open.
 */
package com.talvirex.speakz.activities;

import android.view.View;

class SlidingMenuToggleListener implements View.OnClickListener
{
    final HomeActivity activity;

    SlidingMenuToggleListener(HomeActivity homeActivity)
    {
        activity = homeActivity;
    }

    @Override
    public void onClick(View view)
    {
        activity.getSlidingMenu().toggle();
    }
}
