/*
 * Shows a tribe's name, its stored head image when a file for the tribe id exists, and a QR code
 * encoding the tribe id. The QR image is rendered on a background thread into a file named after
 * the tribe id, then decoded, scaled and shown on the UI thread.
 */
package com.lanritor.yunwang.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.util.QRCodeUtil;
import com.lanritor.yunwang.helper.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 群二维码页面
 */
public class TribeQrcodeActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private RelativeLayout rlBack;
	private ImageView ivHeadIcon;
	private TextView tvNickName;
	private ImageView ivQrcodeIcon;
	private ImageLoader mImageLoader;
	private long mTribeId;
	private String tribeName;
	private String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tribe_qrcode_activity);
		tribeName = getIntent().getStringExtra("tribeName");
		mTribeId = getIntent().getLongExtra("tribe_id", 0);
		mImageLoader = ImageLoader.getInstance();
		initView();
	}

	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(this);
		ivHeadIcon = (ImageView) findViewById(R.id.iv_head_icon);
		tvNickName = (TextView) findViewById(R.id.tv_nickname);
		tvNickName.setText(tribeName);
		// The head image is shown only if a file for this tribe id already exists; nothing is
		// fetched here.
		File file = BitmapUtils.getFile(this, mTribeId + "");
		if (file.exists()) {
			mImageLoader.displayImage("file://" + file, ivHeadIcon);
		}
		ivQrcodeIcon = (ImageView) findViewById(R.id.iv_qrcode);
		// The file is named by tribe id alone, so each visit writes to the same path for that
		// tribe.
		filePath = getFileDir(this) + File.separator + mTribeId;
		// 生成二维码图片
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The payload is a small JSON object; tribe 42 yields {"type":"Tribe","ID":"42"}.
				String content = "{\"type\":\"Tribe\",\"ID\":\"" + mTribeId
						+ "\"}";
				// Rendered at 185dp square with the launcher icon passed in; the image is shown
				// only when this call reports success.
				boolean flag = QRCodeUtil
						.createQRImage(
								content,
								Dp2Px(TribeQrcodeActivity.this, 185),
								Dp2Px(TribeQrcodeActivity.this, 185),
								BitmapFactory.decodeResource(getResources(),
										R.drawable.ic_launcher), filePath);
				if (flag) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Bitmap bitmap = BitmapFactory.decodeFile(filePath);
							// The saved 185dp image is scaled up to 220dp for display.
							Bitmap newBitmap = QRCodeUtil.createScaledBitmap(
									bitmap,
									Dp2Px(TribeQrcodeActivity.this, 220),
									Dp2Px(TribeQrcodeActivity.this, 220));
							ivQrcodeIcon.setImageBitmap(newBitmap);
						}
					});

				}
			}
		}).start();
	}

	/**
	 * Uses the DCIM folder under the app's external files directory when external storage is
	 * mounted and that folder is available, otherwise the internal files directory.
	 */
	private String getFileDir(Context context) {
		String dir;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File fileDir = context
					.getExternalFilesDir(Environment.DIRECTORY_DCIM);
			if (fileDir != null) {
				dir = fileDir.getAbsolutePath();
			} else {
				File cacheDir = context.getFilesDir();
				dir = cacheDir.getAbsolutePath();
			}
		} else {
			File cacheDir = context.getFilesDir();
			dir = cacheDir.getAbsolutePath();
		}
		return dir;
	}

	/**
	 * Rounds to the nearest pixel: at density 2.0, 185dp gives (int)(370 + 0.5) = 370; at density
	 * 1.5 it gives (int)(277.5 + 0.5) = 278.
	 */
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		default:
			break;
		}
	}

}
