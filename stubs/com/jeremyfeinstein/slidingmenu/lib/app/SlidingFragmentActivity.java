/*
 * SpeakZ: a replacement, written for SpeakZ, of the SlidingMenu library's
 * com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity (that library is not served by
 * any registry here), on the support library's FragmentActivity. Holds only the members the app
 * calls, and what they need.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * A FragmentActivity whose window holds a {@link SlidingMenu}: the menu (behind) view set by
 * setBehindContentView and, above it, the content set by setContentView. With the sliding action
 * bar enabled, the action bar moves aside with the content; otherwise it stays in place.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;
	private boolean slidingActionBarEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	/**
	 * Puts the sliding menu into the window once the content is set: either in place of the
	 * window's whole screen (action bar and content) or in place of the content alone.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// No check is made that a menu view was set; the library's onPostCreate throws
		// IllegalStateException when setBehindContentView was not called in onCreate.
		super.onPostCreate(savedInstanceState);
		ViewGroup decor = (ViewGroup) getWindow().getDecorView();
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		if (slidingActionBarEnabled) {
			// the child of the decor view that holds the action bar and the content
			View screen = content;
			while (screen.getParent() != decor) {
				screen = (View) screen.getParent();
			}
			if (screen.getBackground() == null) {
				TypedArray a = getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
				screen.setBackgroundResource(a.getResourceId(0, 0));
				a.recycle();
			}
			int index = decor.indexOfChild(screen);
			decor.removeView(screen);
			slidingMenu.setContent(screen);
			decor.addView(slidingMenu, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			ViewGroup views = new FrameLayout(this);
			while (content.getChildCount() > 0) {
				View child = content.getChildAt(0);
				content.removeViewAt(0);
				views.addView(child);
			}
			slidingMenu.setContent(views);
			content.addView(slidingMenu);
		}
	}

	/** Finds a view in the window, else in the menu (which joins the window in onPostCreate). */
	@Override
	public View findViewById(int id) {
		View view = super.findViewById(id);
		if (view == null && slidingMenu != null) {
			view = slidingMenu.findViewById(id);
		}
		return view;
	}

	/** Sets the menu (behind) view from a layout resource. */
	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
	}

	/** The sliding menu of this activity. */
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/** Whether the action bar moves aside with the content; read in onPostCreate, so set it in onCreate. */
	public void setSlidingActionBarEnabled(boolean enabled) {
		// Called after onPostCreate this silently has no effect here, where the library throws
		// IllegalStateException.
		slidingActionBarEnabled = enabled;
	}

	/** Shows the menu if the content shows, else the content. */
	public void toggle() {
		slidingMenu.toggle();
	}
}
