/*
 * Shows the installed version name and, on request, asks the server for the latest one.
 * checkVersion compares the two with compareVersions. A strictly newer server version is broadcast
 * with its download url and notes; otherwise a toast says the app is current.
 */
package com.lanritor.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.bean.Version;
import com.lanritor.broadcast.UpdateAppBroadCast;
import com.lanritor.helper.InitNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.ToastUtil;
import com.lanritor.util.VersionUtil;

/**
 * 关于我们: the app's version and a check for a newer one. A newer version goes to
 * UpdateAppBroadCast, which opens the download screen.
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	private String versionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		// Kept in a field because checkVersion compares against it later.
		versionName = VersionUtil.getVersionName(this);
		((TextView) findViewById(R.id.tv_version)).setText(versionName);
		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.rl_check_update).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.rl_check_update:
			checkVersion();
			break;
		default:
			break;
		}
	}

	private void checkVersion() {
		InitNetHelper.checkVersion(this, new UiContentListener() {

			@Override
			public void getUiContent(Object uiContent) {
				if (uiContent == null) {
					return;
				}
				Version version = (Version) uiContent;
				// Equal versions, such as "2.0" against "2", compare as 0 and count as up to date.
				if (compareVersions(version.getLastVersion(), versionName) > 0) {
					Intent intent = new Intent(AboutUsActivity.this, UpdateAppBroadCast.class);
					intent.putExtra("url", version.getDownloadURL());
					intent.putExtra("content", version.getVerMsg());
					sendBroadcast(intent);
				} else {
					ToastUtil.show(AboutUsActivity.this, R.string.mine_is_latest_version);
				}
			}
		});
	}

	/** Compares dotted versions part by part as numbers ("1.10" > "1.9"); a missing or non-numeric part counts as 0. */
	private static int compareVersions(String a, String b) {
		// A null version splits into no parts, so every part of it counts as 0.
		String[] pa = a == null ? new String[0] : a.split("\\.");
		String[] pb = b == null ? new String[0] : b.split("\\.");
		// Example "1.10" against "1.9": the first parts, 1 and 1, are equal; then 10 > 9 returns
		// 1, so numbers decide and not string order.
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int na = i < pa.length ? versionPart(pa[i]) : 0;
			int nb = i < pb.length ? versionPart(pb[i]) : 0;
			if (na != nb) {
				return na < nb ? -1 : 1;
			}
		}
		return 0;
	}

	private static int versionPart(String part) {
		try {
			// A part such as "3-beta" fails to parse and becomes 0.
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
