/*
 * Sets up a sliding-menu activity: the menu panel behind the main content holds a ProfileFragment,
 * and the action bar shows a custom layout. Subclasses pass a title resource through the
 * constructor, and onCreate applies it.
 */
package com.talvirex.speakz;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseActivity extends SlidingFragmentActivity {
	private int titleResId;
	protected Fragment menuFragment;

	public BaseActivity(int titleRes) {
		this.titleResId = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(titleResId);

		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		// The menu fragment is created only on a fresh start. After recreation the fragment
		// manager has already restored it, so it is looked up by container id instead of being
		// added a second time.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			menuFragment = new ProfileFragment();
			t.replace(R.id.menu_frame, menuFragment);
			t.commit();

		} else {
			menuFragment = this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// TOUCHMODE_MARGIN opens the menu only by dragging from the screen edge, not from anywhere
		// on the content.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		setSlidingActionBarEnabled(true);
		if (getActionBar() != null) {
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setCustomView(R.layout.actionbar_layout);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
