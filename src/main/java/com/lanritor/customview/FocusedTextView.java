/*
 * Keeps a single-line TextView scrolling as a marquee by always reporting itself as focused.
 */
package com.lanritor.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一直处于获得焦点状态的TextView，单行显示时文字可以跑马灯滚动（如详情页的实验名）
 */
public class FocusedTextView extends TextView {

	public FocusedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 makes the marquee repeat without end.
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		// The marquee only runs on a focused view, so returning true keeps it scrolling even when
		// another view holds focus.
		return true;
	}
}
