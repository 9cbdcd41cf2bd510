/*
 * Shows the signed-in user's avatar, nickname and a QR code for their user ID, and opens the
 * scanner from a button. The user ID is read from preferences in onCreate and also keys the stored
 * avatar URL. The QR image is written to a file on a background thread, then decoded, scaled and
 * shown on the UI thread, so filePath must be set before that thread starts.
 */
package com.lanritor.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.util.CircleBitmapDisplayer;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.QRCodeUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zxingtest.zxing.CaptureActivity;

import java.io.File;

public class MyQrCodeNewActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rlBack;
	private String userID;
	private ImageView ivHeadIcon;
	private TextView tvNickName;
	private ImageView ivQrcodeIcon;
	private RelativeLayout rlScan;
	private String urlKey;
	private ImageLoader mImageLoader;
	private DisplayImageOptions cOption;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_new);
		userID=PreferenceUtil.getUserStr(this, "user", "userID");
		// Preference key holding this user's avatar URL, e.g. userID 42 gives head_icon_url42.
		urlKey = "head_icon_url" + userID;
		initView();
	}
	private void initView() {
		mImageLoader=ImageLoader.getInstance();
		cOption = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new CircleBitmapDisplayer()).build();
		rlBack=(RelativeLayout)findViewById(R.id.back_layout);
		rlBack.setOnClickListener(this);
		rlScan=(RelativeLayout)findViewById(R.id.rl_scan);
		rlScan.setOnClickListener(this);
		ivHeadIcon=(ImageView)findViewById(R.id.iv_head_icon);
		tvNickName=(TextView)findViewById(R.id.tv_nickname);
		String headUrl = PreferenceUtil.getDefStr(this, urlKey);
		// With no stored URL, both the avatar and the nickname keep their layout defaults.
		// Otherwise the image is taken from the loader's disc cache file, loaded as a file URI and
		// drawn round by CircleBitmapDisplayer.
		if (!TextUtils.isEmpty(headUrl)) {
			File file = mImageLoader.getDiscCache().get(headUrl);
			String path = file.getPath();
			mImageLoader.displayImage("file://" + path, ivHeadIcon,
					cOption);
			tvNickName.setText(PreferenceUtil.getUserStr(
					this, "user", "username"));
		}
		ivQrcodeIcon=(ImageView)findViewById(R.id.iv_qrcode);
		filePath =getFileRoot(this)+File.separator+"my_qrcode.jpg";
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Encodes a JSON object with type User and the user ID into a 185 dp square image,
				// passing the launcher icon bitmap to createQRImage.
				String content = "{\"type\":\"User\",\"ID\":\"" + userID+ "\"}";
				boolean ret = QRCodeUtil.createQRImage(content, Dp2Px(MyQrCodeNewActivity.this, 185), Dp2Px(MyQrCodeNewActivity.this, 185),
						BitmapFactory.decodeResource(getResources(),
								R.drawable.ic_launcher), filePath);

				// When creation fails, the QR view is left as the layout defines it.
				if (ret) {
					// show the generated QR code image on the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Reads back the saved file and scales it to 220 dp square for
							// display.
							Bitmap bitmap=QRCodeUtil.createScaledBitmap(BitmapFactory.decodeFile(filePath),
									Dp2Px(MyQrCodeNewActivity.this, 220),
									Dp2Px(MyQrCodeNewActivity.this, 220));
							ivQrcodeIcon.setImageBitmap(bitmap);
						}
					});
				}

			}
		}).start();
	}

	private String filePath;
	/**
	 * Returns the root directory for stored files, preferring external storage when it is mounted.
	 * 
	 * @param context
	 *            context used to resolve the directories
	 * @return absolute path of the root directory
	 */
	private String getFileRoot(Context context) {
		// getExternalFilesDir can still return null while storage is mounted, so that case also
		// falls back to the internal files directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File external = context.getExternalFilesDir(null);
			if (external != null) {
				return external.getAbsolutePath();
			}
		}

		return context.getFilesDir().getAbsolutePath();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.rl_scan:
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * Rounds to the nearest pixel: at density 1.5, 185 dp gives 277.5 + 0.5 = 278 px; at density
	 * 2.0 it gives 370.5, truncated to 370.
	 */
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	
}
