package com.lanritor.wheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The picker wheel that the dialog layouts name (&lt;com.lanritor.wheel.WheelView .../&gt;); all of
 * its behaviour is in TosGallery.
 */
public class WheelView extends TosGallery {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
