/*
 * Builds the PDF save path under external storage and creates that directory when the class loads.
 */
package com.lanritor.helper;

import android.os.Environment;

import java.io.File;

public class PDFHelper {

	
	public static final String PDF_SAVE_PATH = Environment.getExternalStorageDirectory() + File.separator + "experimentDog" + File.separator + "ex-pdf";

	static{
		File fie = new File(PDF_SAVE_PATH);
		if(!fie.exists())
			fie.mkdirs();
	}
	
}
