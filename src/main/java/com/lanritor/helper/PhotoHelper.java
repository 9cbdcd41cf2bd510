/*
 * Launches the system camera or the image picker for an activity, and has the media scanner index
 * a saved photo. Photos go to a fixed folder on external storage, which is created when the class
 * loads. getPhoto makes a timestamped .jpg name, gives it to the listener, and then starts the
 * camera with that same name as its output file. freshMediaScanner2 takes that name again
 * afterwards. Results return to the activity's onActivityResult under CAPTURE_IMAGE_CODE or
 * SCAN_GALLERY.
 */
package com.lanritor.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;

import com.lanritor.inter.GetPhotoListener;
import com.lanritor.util.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**拍照相关
 * 
 * */
public class PhotoHelper {
	/**
	 * These request codes must be distinct so that onActivityResult can tell a camera result from
	 * a gallery pick.
	 */
	public static final int CAPTURE_IMAGE_CODE = 1;
	public static final int SCAN_GALLERY = 2;

	private static final String TAG = PhotoHelper.class.getName();

	/**
	 * The path is resolved once, at class load, from the external storage root plus
	 * experimentDog/ex-img.
	 */
	public static final String PIC_SAVE_PATH = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "experimentDog"
			+ File.separator + "ex-img";

	static {
		// Runs once, on first use of the class, so the folder exists before the camera writes into
		// it; mkdirs also creates a missing parent, and its result is ignored.
		File path = new File(PIC_SAVE_PATH);
		if (!path.exists()) {
			path.mkdirs();
		}
		
    }

	/** 拍照，以时间戳命名图片 */
	@SuppressLint("SimpleDateFormat")
	public void getPhoto(Activity context,GetPhotoListener listener) {
			// When this check fails nothing happens: the listener is not called and no camera
			// starts.
			if (FileUtil.isSDCardOk(context)) {
				SimpleDateFormat timeStampFormat = new SimpleDateFormat(
						"yyyy_MM_dd_HH_mm_ss");
				// The pattern gives year_month_day_hour_minute_second, so names sort by time, and
				// two captures in the same second get the same name.
				String _pic_name = timeStampFormat.format(new Date()) + ".jpg";
				// The name goes to the listener before the camera opens, so the caller already
				// holds it when the result comes back.
				listener.onClick(_pic_name);
				takePhoto(context, _pic_name);
			}
	}
	/** 刷新媒体库 */
	public void freshMediaScanner2(Context context, String pic_name) {
		// The path is rebuilt from the same folder and name, and scanned with null MIME types and
		// no callback.
		MediaScannerConnection.scanFile(context,
				new String[] { new File(PIC_SAVE_PATH, pic_name).getAbsolutePath() },
				null, null);
	}
	
	/** 拍照 */
	public void takePhoto(Activity activity,String pic_name) {
			Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera app write the full image to this file rather than
			// return a thumbnail.
			Uri uri = Uri.fromFile(new File(PIC_SAVE_PATH, pic_name));
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
			activity.startActivityForResult(intent, CAPTURE_IMAGE_CODE);
	}

	/** 本地相册 */
	public void scanGallery(Activity activity) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			activity.startActivityForResult(intent, SCAN_GALLERY);
	}
	
	/** 隐藏软键盘 */
	private void hideInputMethod(Activity context) {
	    InputMethodManager imm = (InputMethodManager) context
	          .getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(context.getWindow().getDecorView()
	    		.getWindowToken(), 0);
	  }
	
	
}
