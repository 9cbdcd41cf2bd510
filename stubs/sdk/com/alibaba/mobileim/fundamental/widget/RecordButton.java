// Stand-in for the IM SDK's voice record button, written from its callers in this project (a
// parameter type of a drawing hook). The stand-in chat screen records no voice and shows none.
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.widget.Button;

public class RecordButton extends Button {

	public RecordButton(Context context) {
		super(context);
	}
}
