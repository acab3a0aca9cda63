/*
 * Builds one child per adapter item whenever the adapter is set or reports a change, measures each
 * at its natural width, and lays them side by side, shifted left by scrollOffset. A
 * GestureDetector fed from onTouchEvent turns drags into scrollBy, which clamps the offset and
 * asks for a new layout, and taps into clickItemAt, which hit-tests the laid-out children.
 * contentWidth is only known after onLayout, so scrolling is bounded by the last layout.
 */
package com.talvirex.speakz.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A one-row list that lays its adapter's views out from left to right and scrolls sideways with
 * the finger. A tap on an item reaches the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Pixels the row is shifted left; scrollBy keeps it between 0 and contentWidth minus the
	 * visible width.
	 */
	private int scrollOffset;
	/**
	 * Sum of the children's measured widths, recomputed in every onLayout.
	 */
	private int contentWidth;
	private final GestureDetector gestureDetector;

	/**
	 * Any change or invalidation of the adapter rebuilds all children.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetItems();
		}

		@Override
		public void onInvalidated() {
			resetItems();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event makes onTouchEvent return true, so the list receives the
				// rest of the gesture and can report scrolls and taps.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which raises the offset and
				// brings later items into view.
				scrollBy((int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return clickItemAt((int) e.getX(), (int) e.getY());
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering the old adapter stops its changes from rebuilding this list.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// A new adapter starts at its first item.
		scrollOffset = 0;
		resetItems();
	}

	private void resetItems() {
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// Each item view is created afresh with no view passed for reuse, so every item
				// exists as a child at once.
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// Items without layout params take their own width and the row's height.
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int padding = getPaddingTop() + getPaddingBottom();
		// Children may be at most the row's height less padding, or any height when the parent
		// gives no limit.
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - padding,
						MeasureSpec.AT_MOST);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Width is unspecified so each child takes its natural width, however wide the row is.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// With a wrap_content height the row is as tall as its tallest item.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(maxHeight + padding, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// With left padding 8 and scrollOffset 100 the first child's left edge lands at -92.
		int x = getPaddingLeft() - scrollOffset;
		int y = getPaddingTop();
		contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
			contentWidth += child.getMeasuredWidth();
		}
	}

	private void scrollBy(int dx) {
		int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// Content 900 wide in a visible 300 gives maxOffset 600; an offset of 590 plus dx 30
		// clamps to 600; content narrower than the view gives 0, so it cannot scroll.
		int maxOffset = Math.max(0, contentWidth - visibleWidth);
		int offset = Math.max(0, Math.min(maxOffset, scrollOffset + dx));
		// The layout is only redone when the clamped offset actually moved.
		if (offset != scrollOffset) {
			scrollOffset = offset;
			requestLayout();
			invalidate();
		}
	}

	private boolean clickItemAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child bounds already include the scroll, so touch coordinates compare with them
			// directly.
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
					&& y < child.getBottom()) {
				// The child index is the adapter position, since resetItems adds one child per
				// item in order.
				return performItemClick(child, i, adapter.getItemId(i));
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Items get no touches of their own: taps and drags are handled by the list.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}
}
