package com.lanritor.inter;

/**
 * Gets the file name of a photo about to be taken, before the camera opens.
 */
public interface GetPhotoListener {
	void onClick(String path);
}
