/*
 * Zooms an image between 1x and 4x by pinch or double tap, and pans it by drag once zoomed. Both
 * gesture detectors work on one shared matrix, either through zoomTo or by translating it. scale
 * holds the total zoom, so each step can scale by a ratio.
 */
package com.lanritor.customview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放（1到4倍），双击在原大和两倍之间切换，放大后单指拖动
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setImageMatrix only takes effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(),
								detector.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(scale > 1f ? 1f : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scale > 1f) {
					// The scroll distances are previous position minus current, hence the
					// negation.
					matrix.postTranslate(-dx, -dy);
					setImageMatrix(matrix);
				}
				return true;
			}
		});
	}

	/** 缩放到给定倍数（限制在1到4倍），以(x, y)为中心；回到原大时复位 */
	private void zoomTo(float newScale, float x, float y) {
		newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
		if (newScale == 1f) {
			// Back at 1x the matrix is cleared, which also drops any pan.
			matrix.reset();
		} else {
			// Scales by the ratio about (x, y): at 2x, a pinch factor of 1.5 asks for 3x, so this
			// calls postScale(1.5).
			matrix.postScale(newScale / scale, newScale / scale, x, y);
		}
		scale = newScale;
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
