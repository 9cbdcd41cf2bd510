/*
 * Lays the 26 letters out in equal rows and reports the letter under a pressed or dragging finger.
 * onTouchEvent stores that row in touchIndex, calls the listener and invalidate, and onDraw then
 * paints that row blue. Lifting or cancelling resets touchIndex to -1.
 */
package com.lanritor.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 联系人列表右侧的字母索引条：A-Z 自上而下均分高度，按下或滑过某个字母时通知监听者
 */
public class QuickIndexBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	public interface OnLetterUpdateListener {
		void onLetterUpdate(String letter);
	}

	private OnLetterUpdateListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 当前触摸到的字母，-1 表示没有 */
	private int touchIndex = -1;

	public QuickIndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListener(OnLetterUpdateListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == touchIndex ? Color.parseColor("#1E88E5") : Color.DKGRAY);
			canvas.drawText(LETTERS[i], getWidth() / 2f, cellHeight * i + cellHeight / 2 + paint.getTextSize() / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// With height 520 and y 250, 250 / 520 * 26 = 12.5, which truncates to 12, "M". A y at
			// or past the bottom gives 26 or more, and the check below drops it.
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			// The listener fires only when the row changes, so it fires once for each letter
			// crossed.
			if (index >= 0 && index < LETTERS.length && index != touchIndex) {
				touchIndex = index;
				if (listener != null) {
					listener.onLetterUpdate(LETTERS[index]);
				}
				invalidate();
			}
			break;
		default:
			touchIndex = -1;
			invalidate();
			break;
		}
		// Always consumes the event, so the following move events keep arriving.
		return true;
	}
}
