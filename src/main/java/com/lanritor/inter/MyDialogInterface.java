package com.lanritor.inter;

/**
 * Called by the picker dialogs when OK is pressed. type 1 gives "province|city|provinceID|cityID",
 * the other types give "name|id".
 */
public interface MyDialogInterface {
	void onContentSelect(String content, short type);
}
