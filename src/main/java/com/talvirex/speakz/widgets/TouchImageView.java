/*
 * Keeps one Matrix mapping the drawable onto the view: fitImage resets it whenever the drawable or
 * view size changes, pinches scale it around the fingers, and one-finger drags translate it, each
 * followed by keepInside to pull the picture back against the edges. zoom tracks scale relative to
 * the fitted size so it can be clamped between 1 and MAX_ZOOM. onTouchEvent gives pinches priority
 * and feeds the drag and double-tap detector only while no pinch is running.
 */
package com.talvirex.speakz.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A full screen picture that starts fitted to the view, grows and shrinks with two fingers
 * (between 1x and 4x of the fitted size) and can be moved with one finger while zoomed. A double
 * tap fits it again.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private final Matrix imageMatrix = new Matrix();
	/**
	 * Scale relative to the fitted picture; 1 means fitted.
	 */
	private float zoom = 1f;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
						// The factor is recomputed from the clamped zoom so matrix and zoom agree:
						// at zoom 3.5 a factor of 1.5 would give 5.25, clamped to 4, so the matrix
						// is scaled by 4/3.5, about 1.14.
						factor = newZoom / zoom;
						zoom = newZoom;
						imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						keepInside();
						return true;
					}
				});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// The distances are previous minus current position, so they are negated to move
				// the picture with the finger.
				imageMatrix.postTranslate(-distanceX, -distanceY);
				keepInside();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				fitImage();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** Scales the picture to fit the view, centred, and forgets any zoom. */
	private void fitImage() {
		Drawable drawable = getDrawable();
		// The super constructor may set a drawable before the fields above exist.
		if (imageMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		zoom = 1f;
		// CENTER scales evenly and centres: a 400x200 picture in a 200x300 view is scaled by 0.5
		// to 200x100 and placed 100px down.
		imageMatrix.setRectToRect(
				new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(imageMatrix);
	}

	/** Moves the picture back so that no gap opens where it is larger than the view. */
	private void keepInside() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		// The picture's own bounds are mapped through the current matrix to find where it sits on
		// screen.
		RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		imageMatrix.mapRect(bounds);
		imageMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
				correction(bounds.top, bounds.bottom, getHeight()));
		setImageMatrix(imageMatrix);
	}

	private static float correction(float start, float end, int viewSize) {
		if (end - start <= viewSize) {
			// Smaller than the view: keep it centred.
			return (viewSize - (end - start)) / 2 - start;
		}
		// Larger than the view with a gap before it: a 600px picture at left 50 in a 400px view is
		// moved by -50. In the centred case above, 200px at left 30 in a 400px view moves by
		// (400-200)/2 - 30 = 70.
		if (start > 0) {
			return -start;
		}
		// A gap after it: right edge at 350 in a 400px view moves by 50.
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Always consuming keeps the rest of every gesture coming to this view.
		return true;
	}
}
