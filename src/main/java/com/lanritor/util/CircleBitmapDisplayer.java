/*
 * Draws each loaded image as a circle. display wraps the bitmap in CircleDrawable, which
 * recomputes its shader matrix whenever the drawable's bounds change. draw then paints one filled
 * circle through that shader.
 */
package com.lanritor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows loaded images (avatars) as circles: the bitmap's centre, scaled to fill the largest
 * circle that fits the view.
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageDrawable(new CircleDrawable(bitmap));
	}

	static class CircleDrawable extends Drawable {

		private final Bitmap mBitmap;
		private final BitmapShader mShader;
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * Stays 0 until onBoundsChange runs, so the circle gets its size only once bounds are set.
		 */
		private float mRadius;

		CircleDrawable(Bitmap bitmap) {
			mBitmap = bitmap;
			// CLAMP repeats the edge pixels beyond the bitmap, though after scaling the circle
			// lies inside the bitmap.
			mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			mPaint.setShader(mShader);
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			float side = Math.min(bounds.width(), bounds.height());
			mRadius = side / 2f;
			// Scale the bitmap's shorter side to the circle and centre it in the bounds.
			float scale = side / Math.min(mBitmap.getWidth(), mBitmap.getHeight());
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			matrix.postTranslate(bounds.left + (bounds.width() - mBitmap.getWidth() * scale) / 2f,
					bounds.top + (bounds.height() - mBitmap.getHeight() * scale) / 2f);
			mShader.setLocalMatrix(matrix);
		}

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), mRadius, mPaint);
		}

		@Override
		public int getIntrinsicWidth() {
			return mBitmap.getWidth();
		}

		@Override
		public int getIntrinsicHeight() {
			return mBitmap.getHeight();
		}

		@Override
		public int getOpacity() {
			// Translucent because the corners outside the circle are left transparent.
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
			mPaint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			mPaint.setColorFilter(cf);
		}
	}
}
