package com.talvirex.speakz.activities;

import android.view.View;

class SlidingMenuToggleListener implements View.OnClickListener
{
    final HomeActivity homeActivity;

    SlidingMenuToggleListener(HomeActivity activity)
    {
        homeActivity = activity;
    }

    @Override
    public void onClick(View view)
    {
        homeActivity.getSlidingMenu().toggle();
    }
}
