/*
 * Lets a screen take one picture from the gallery or the camera and get back a file path. start
 * adds a ResultFragment with no UI that carries the intent, request code and callback. The
 * fragment launches the intent in onCreate. Its onActivityResult removes the fragment, copies the
 * picture into the cache dir and reports either the path or an error.
 */
package com.lanritor.yunwang.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 从相册选一张图片或拍一张照片，保存到应用缓存目录后把文件路径交给回调（onSuccess(path)）；
 * 取消或失败时回调 onError。界面须是 FragmentActivity：结果由一个不显示的 Fragment 接收
 */
public class PictureUtils {

	private static final int REQUEST_ALBUM = 1;
	private static final int REQUEST_CAMERA = 2;
	private static final String TAG = "PictureUtils";

	public static void getPictureFromAlbum(Activity activity, IWxCallback callback) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		start(activity, intent, REQUEST_ALBUM, callback);
	}

	public static void getPictureFromCamera(Activity activity, IWxCallback callback) {
		start(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA, callback);
	}

	/**
	 * The activity must be a FragmentActivity or the cast throws; the fields are set before the
	 * add so they are in place when onCreate runs.
	 */
	private static void start(Activity activity, Intent intent, int requestCode, IWxCallback callback) {
		ResultFragment fragment = new ResultFragment();
		fragment.callback = callback;
		fragment.intent = intent;
		fragment.requestCode = requestCode;
		((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, TAG).commit();
	}

	/** 发出选图或拍照请求并接收结果，之后移除自己 */
	public static class ResultFragment extends Fragment {

		IWxCallback callback;
		Intent intent;
		int requestCode;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The fields are plain members, not arguments, so a fragment that the system recreates
			// has a null intent and does not launch the request again.
			if (intent != null) {
				startActivityForResult(intent, requestCode);
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// The fragment removes itself first so it never lingers, even when there is no
			// callback to call.
			getFragmentManager().beginTransaction().remove(this).commit();
			if (callback == null) {
				return;
			}
			// A cancel, missing data and a failed save all give null, which goes to onError along
			// with the raw result code.
			String path = resultCode == Activity.RESULT_OK && data != null ? save(requestCode, data) : null;
			if (path != null) {
				callback.onSuccess(path);
			} else {
				callback.onError(resultCode, "没有取到图片");
			}
		}

		/** 相册返回图片地址，相机返回缩略图（"data"）；都存成缓存目录下的文件 */
		private String save(int requestCode, Intent data) {
			// The millisecond timestamp gives each picture its own file name.
			File file = new File(getActivity().getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					if (requestCode == REQUEST_CAMERA) {
						Bitmap bitmap = (Bitmap) data.getExtras().get("data");
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					} else {
						InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
						byte[] buf = new byte[8192];
						// read returns -1 at the end of the stream, which ends the loop; copying
						// in 8192-byte chunks keeps memory use flat for large images.
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
						in.close();
					}
				} finally {
					out.close();
				}
				return file.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
}
