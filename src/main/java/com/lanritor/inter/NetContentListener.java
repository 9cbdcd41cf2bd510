package com.lanritor.inter;

/**
 * Receives the raw response body (or null) from NetHelper on the calling thread.
 */
public interface NetContentListener {
	void getNetContent(Object netContent);
}
