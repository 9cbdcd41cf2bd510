// Stand-in for the swipe-menu list view library (com.baoyz.swipemenulistview), written from its
// callers in this project: they set no swipe menu and use it only as a ListView, which is what
// the list is without a menu creator.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
