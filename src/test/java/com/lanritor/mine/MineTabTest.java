/*
 * Drives the mine tab under Robolectric against the backend that post() reaches. It checks four
 * flows: the credit total and the once-a-day sign-in, the background taken from the gallery or the
 * camera, the credits mall with its paged history and its rules, and the user's QR code. Tests
 * that need fresh state make their own user with newUser and open the tab through mineTab. They
 * then wait on the views with waitFor instead of reading them at once, and the @After hook calls
 * settle after every test.
 */
package com.lanritor.mine;

import static com.lanritor.AppHost.*;
import static com.lanritor.mine.MineHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanritor.R;
import com.lanritor.bean.IntegralRuleBean;
import com.lanritor.bean.MyCredits;
import com.lanritor.customview.RefreshListView;
import com.lanritor.helper.PhotoHelper;
import com.lanritor.util.PreferenceUtil;
import com.zxingtest.zxing.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The mine tab itself: the summary, the daily sign-in and the background. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

	/**
	 * Runs after each test, passed or failed, so settle() is always reached before the next test
	 * starts.
	 */
	@After
	public void settleRequests() {
		settle();
	}

	@Test
	public void summaryAndSignInOnceADay() throws Exception {
		// A new user is why the total starts at "0" and the sign-in button is still visible once
		// today's check has answered.
		String userID = newUser("si");
		String name = nameOf(userID);
		final MineActivity mine = mineTab(userID, name);
		assertEquals("0", text(mine, R.id.tv_bonus_point));
		// Today's check (the last request) has answered: its progress dialog is gone.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_signin).getVisibility());

		// Signing in shows the "+5" label first. The total and the saved preference are asserted
		// only after the clock has moved 2000 ms past it.
		mine.findViewById(R.id.iv_signin).performClick();
		waitFor(() -> "+5".equals(text(mine, R.id.tv_add_point)));
		advance(2000);
		assertEquals("5", text(mine, R.id.tv_bonus_point));
		assertEquals(View.GONE, mine.findViewById(R.id.iv_signin).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_signined).getVisibility());
		// The new total is also stored in the default preferences under "credits_value" followed
		// by the user ID.
		assertEquals("5", PreferenceUtil.getDefStr(app(), "credits_value" + userID));

		// The next start of the tab finds today's sign-in done.
		final MineActivity again = mineTab(userID, name);
		// A second tab for the same user must load the signed-in state: the done image shows, the
		// sign-in button is gone and the total stays 5.
		waitFor(() -> again.findViewById(R.id.iv_signined).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, again.findViewById(R.id.iv_signin).getVisibility());
		assertEquals("5", text(again, R.id.tv_bonus_point));
	}

	@Test
	public void backgroundFromGalleryOrCamera() {
		// External storage is reported as mounted before either photo source is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MineActivity mine = mineTab();
		mine.findViewById(R.id.iv_bg).performClick();
		// confirm() answers the dialog that the background tap opens, and the gallery button must
		// start an ACTION_PICK intent.
		confirm();
		assertEquals(Intent.ACTION_PICK, pickPhoto(R.id.btn_pick_photo).getAction());
		// The gallery result is fed back by hand under SCAN_GALLERY. The path of the file URI,
		// /sdcard/DCIM/bg.jpg, becomes the "my_theme" preference.
		shadowOf(mine).callOnActivityResult(PhotoHelper.SCAN_GALLERY, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("file:///sdcard/DCIM/bg.jpg")));
		assertEquals("/sdcard/DCIM/bg.jpg", PreferenceUtil.getDefStr(app(), "my_theme"));

		mine.findViewById(R.id.iv_bg).performClick();
		confirm();
		Intent camera = pickPhoto(R.id.btn_take_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent carries its output URI as EXTRA_OUTPUT, so the result comes back with
		// no data. The theme is then that URI's path, whose parent folder is
		// PhotoHelper.PIC_SAVE_PATH.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(mine).callOnActivityResult(PhotoHelper.CAPTURE_IMAGE_CODE, Activity.RESULT_OK, null);
		assertEquals(out.getPath(), PreferenceUtil.getDefStr(app(), "my_theme"));
		assertEquals(PhotoHelper.PIC_SAVE_PATH, new File(out.getPath()).getParent());

		// A cancelled pick keeps the theme.
		shadowOf(mine).callOnActivityResult(PhotoHelper.SCAN_GALLERY, Activity.RESULT_CANCELED, null);
		assertEquals(out.getPath(), PreferenceUtil.getDefStr(app(), "my_theme"));
	}

	@Test
	public void creditsMallDetailAndRules() throws Exception {
		// Experiments finished and an instruction downloaded, all before this start: +10 eleven times, then -5.
		String userID = newUser("cr");
		// Eleven sCode 10002 posts and one sCode 20001 post give the figures below: credits 11 ×
		// 10 − 5 = 105, experience 11 × 10 = 110, and 12 history entries in all.
		for (int i = 0; i < 11; i++) {
			post("credits/updateCredits", "sCode=10002&userID=" + userID);
		}
		post("credits/updateCredits", "sCode=20001&userID=" + userID);
		// ll_integral_detail on the tab opens the mall, whose total must already read 105 when it
		// starts.
		IntegralMallActivity mall = open(mineTab(userID, nameOf(userID)), R.id.ll_integral_detail,
				IntegralMallActivity.class);
		assertEquals("105", text(mall, R.id.tv_total_integral));

		final IntegralDetailActivity detail = open(mall, R.id.ll_to_integral_detail, IntegralDetailActivity.class);
		assertEquals("105", text(detail, R.id.tv_my_integral));
		assertEquals("110", text(detail, R.id.tv_my_experience));
		// laidOut gives the history list a layout so getChildAt returns row views. It is laid out
		// again once the first page of 10 has arrived, so the children show those rows.
		final RefreshListView lv = (RefreshListView) laidOut(detail, R.id.lv_integral_diary);
		waitFor(() -> rows(lv) == 10);
		laidOut(detail, R.id.lv_integral_diary);
		// The newest entry spends credits: red, no experience line; the next one earns them.
		assertEquals("-5", ((MyCredits) lv.getItemAtPosition(1)).getCreditsAmount());
		// Item position 1 and child 1 hold the newest entry, as in the other lists here whose rows
		// are read from index 1. Child 2 is the +10 entry below it.
		assertEquals(detail.getResources().getColor(R.color.integral_derease),
				((TextView) lv.getChildAt(1).findViewById(R.id.tv_credits_amount)).getCurrentTextColor());
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.ll_experience).getVisibility());
		assertEquals("+10", text(lv.getChildAt(2), R.id.tv_experience_amount));
		// Reporting an idle scroll makes the RefreshListView fetch the next page. A count of 12
		// means all eleven earnings and the one spend are listed.
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(lv) == 12);

		// The rules screen is opened from the mall, not from the detail screen. Its list needs 3
		// entries and a second layout before child 0 can be read.
		IntegralRuleActivity rules = open(mall, R.id.rl_integral_rule, IntegralRuleActivity.class);
		final ListView rl = laidOut(rules, R.id.lv_integral_rule);
		waitFor(() -> rl.getCount() == 3);
		laidOut(rules, R.id.lv_integral_rule);
		assertEquals("每日签到+5学时\r\n完成一次实验+10学时\r\n生成实验报告+5学时", text(rl.getChildAt(0), R.id.tv_answer));
		assertEquals("怎样获得学时？", ((IntegralRuleBean) rl.getItemAtPosition(0)).getCreditsRuleQ());
	}

	@Test
	public void myQrCodeAndScanner() throws Exception {
		// mineTab() with no arguments opens the tab for the user whose code must decode to ID
		// 10001.
		final MyQrCodeNewActivity qr = open(mineTab(), R.id.rl_my_qrcode, MyQrCodeNewActivity.class);
		final ImageView iv = (ImageView) qr.findViewById(R.id.iv_qrcode);
		waitFor(() -> iv.getDrawable() != null);
		Bitmap code = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		// The bitmap is copied into an int array of width × height ARGB pixels, the input that
		// RGBLuminanceSource takes. HybridBinarizer and QRCodeReader then read the code back to
		// its text.
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		assertEquals("{\"type\":\"User\",\"ID\":\"10001\"}", new QRCodeReader().decode(new BinaryBitmap(
				new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
		// Only the start of CaptureActivity from rl_scan is checked here.
		open(qr, R.id.rl_scan, CaptureActivity.class);
	}
}
