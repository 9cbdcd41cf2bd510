package com.lanritor.inter;

/**
 * Receives the parsed result of a helper call on the UI thread; null means the request failed.
 */
public interface UiContentListener {
	void getUiContent(Object uiContent);
}
