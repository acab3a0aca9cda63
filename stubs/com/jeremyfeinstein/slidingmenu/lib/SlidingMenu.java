/*
 * SpeakZ: a replacement, written for SpeakZ, of the SlidingMenu library's
 * com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (that library is not served by any registry here).
 * Holds only the members the app calls, and what they need.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A view with a menu behind its content. The content (above) lies over the menu (behind); when
 * the menu shows, the content is moved right so that only behindOffset pixels of it stay on
 * screen. toggle() switches between the two; a swipe does the same where the touch mode allows it.
 */
public class SlidingMenu extends FrameLayout {

	/**
	 * Touch mode: the menu opens by a swipe that starts at the left edge of the content. In any
	 * other mode (the app uses 2) no swipe opens it; toggle() still does.
	 */
	public static final int TOUCHMODE_MARGIN = 0;

	// width of the left edge where a swipe may start in TOUCHMODE_MARGIN, in dp
	private static final int MARGIN_DP = 48;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final GradientDrawable shadow;
	private final Paint fadePaint = new Paint();
	private final int touchSlop;
	private final int marginWidth;

	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int shadowWidth;
	private int behindOffset;
	private float fadeDegree;
	private boolean menuShowing;

	// a swipe in progress: where it started, the content's offset then, whether it is dragging
	private float downX;
	private float downY;
	private float startOffset;
	private boolean tracking;
	private boolean dragging;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		behind.setVisibility(View.INVISIBLE);
		// The shadow is always this fixed gradient from transparent to translucent black; the
		// library draws a shadow only from a drawable given to setShadowDrawable, so there
		// setShadowWidthRes alone shows none.
		shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] { Color.TRANSPARENT, 0x66000000 });
		fadePaint.setColor(Color.BLACK);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		marginWidth = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	/** Puts view in the menu (behind) place, replacing what was there. */
	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Puts view in the content (above) place, replacing what was there. */
	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Width of the shadow the content casts on the menu, from a dimension resource. */
	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	/** How much of the content stays on screen while the menu shows, from a dimension resource. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		LayoutParams params = (LayoutParams) behind.getLayoutParams();
		params.rightMargin = behindOffset;
		behind.setLayoutParams(params);
		if (menuShowing) {
			above.setTranslationX(openOffset());
		}
	}

	/** How dark (0 to 1) the menu is while it is still mostly covered during a swipe. */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/** Where a swipe over the content may open the menu: TOUCHMODE_MARGIN, or nowhere. */
	public void setTouchModeAbove(int mode) {
		// Only TOUCHMODE_MARGIN is acted on: the library's full-screen mode (1), where a swipe
		// anywhere on the content opens the menu, behaves here like its no-touch mode (2).
		touchModeAbove = mode;
	}

	/** Shows the menu if the content shows, else the content. */
	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	/** Moves the content aside so that the menu shows. */
	public void showMenu() {
		// The content jumps straight to its open place; the library's showMenu(), showContent()
		// and toggle() animate the slide.
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		above.setTranslationX(openOffset());
		invalidate();
	}

	/** Moves the content back over the menu. */
	public void showContent() {
		menuShowing = false;
		above.setTranslationX(0);
		behind.setVisibility(View.INVISIBLE);
		invalidate();
	}

	/** Whether the menu shows. */
	public boolean isMenuShowing() {
		return menuShowing;
	}

	private int openOffset() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, width - behindOffset);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (menuShowing) {
			above.setTranslationX(openOffset());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float contentLeft = above.getTranslationX();
			downX = ev.getX();
			downY = ev.getY();
			startOffset = contentLeft;
			dragging = false;
			// with the menu open, the visible strip of content closes it; with it shut, the margin opens it
			tracking = menuShowing ? downX >= contentLeft
					: touchModeAbove == TOUCHMODE_MARGIN && downX < marginWidth;
			return menuShowing && downX >= contentLeft;
		case MotionEvent.ACTION_MOVE:
			if (tracking && !dragging && Math.abs(ev.getX() - downX) > touchSlop
					&& Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
				dragging = true;
				behind.setVisibility(View.VISIBLE);
			}
			return dragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!tracking) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				behind.setVisibility(View.VISIBLE);
			}
			if (dragging) {
				float offset = Math.max(0, Math.min(openOffset(), startOffset + ev.getX() - downX));
				above.setTranslationX(offset);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			tracking = false;
			if (!dragging) {
				// a tap on the content strip while the menu shows
				showContent();
			} else if (above.getTranslationX() > openOffset() / 2f) {
				showMenu();
			} else {
				showContent();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			if (menuShowing) {
				showMenu();
			} else {
				showContent();
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int contentLeft = (int) above.getTranslationX();
		if (contentLeft <= 0) {
			return;
		}
		// the menu darkens the more it is covered, then the content casts its shadow on it
		float covered = 1f - contentLeft / (float) Math.max(1, openOffset());
		int alpha = (int) (255 * fadeDegree * covered);
		if (alpha > 0) {
			fadePaint.setAlpha(alpha);
			canvas.drawRect(0, 0, contentLeft, getHeight(), fadePaint);
		}
		if (shadowWidth > 0) {
			shadow.setBounds(contentLeft - shadowWidth, 0, contentLeft, getHeight());
			shadow.draw(canvas);
		}
	}
}
