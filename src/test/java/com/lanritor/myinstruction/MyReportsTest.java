/*
 * Robolectric test of the reports page reached from the mine tab. The page lists reports in pages
 * and searches them by a word. It downloads a chosen PDF into the user's folder after two
 * confirms, opens the file in the PDF viewer once it is on the device, and deletes it after a long
 * press and an OK. ok presses OK on the latest dialog and then lets queued work run, so each step
 * sees the effect of the one before.
 */
package com.lanritor.myinstruction;

import static com.lanritor.AppHost.*;
import static com.lanritor.myinstruction.CreateInstructionTest.lastDialog;
import static com.lanritor.myinstruction.MyInstructionListTest.loadMore;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.artifex.mupdf.MuPDFActivity;
import com.lanritor.R;
import com.lanritor.bean.PdfInfo;
import com.lanritor.helper.PDFHelper;
import com.lanritor.mine.MyPDFListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyReportsTest {

	@Before
	public void setUp() {
		up();
	}

	@Test
	public void reportsPageSearchDownloadOnceOpenAndDelete() throws Exception {
		Activity screen = MyInstructionListTest.fromMineTab(mainScreen(), R.id.rl_my_report);
		assertTrue(screen instanceof MyPDFListActivity);
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		// The first page shows ten rows, and loadMore must add more than that.
		waitFor(() -> rows(list) == 10);
		loadMore(list);
		waitFor(() -> rows(list) > 10);

		Intent toSearch = CreateInstructionTest.click(screen, R.id.rl_search);
		Activity search = start(toSearch);
		EditText word = (EditText) search.findViewById(R.id.et_search_word);
		word.setText("电泳");
		// The search is fired as the keyboard's search action, not by a button.
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView found = (ListView) search.findViewById(R.id.pdf_list);
		waitFor(() -> rows(found) == 5);
		PdfInfo report = (PdfInfo) found.getItemAtPosition(1);
		assertTrue(report.getPdfName().contains("电泳"));

		// Not on Wi-Fi: two confirms, then the file is fetched into the user's folder.
		final File file = new File(PDFHelper.PDF_SAVE_PATH + "/10001/" + report.getPdfFileName());
		found.performItemClick(null, 1, 0);
		ok();
		ok();
		// The wait lasts until the file exists and the latest dialog, the progress one holding
		// pb_download, has closed, so the file is not read while it is still being written.
		waitFor(() -> file.isFile() && lastDialog(AlertDialog.class).findViewById(R.id.pb_download) != null
				&& !lastDialog(AlertDialog.class).isShowing());
		// ISO-8859-1 maps each byte to one char, so the first four chars are the file's first four
		// bytes, the PDF signature.
		assertEquals("%PDF", new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").substring(0, 4));

		// On the phone now: a tap opens it, with no question.
		found.performItemClick(null, 1, 0);
		Intent viewer = nextStarted();
		assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer is given the saved file's path as its data, so it opens the local copy.
		assertEquals(file.getPath(), viewer.getData().getPath());
		assertEquals(report.getPdfName(), viewer.getStringExtra("expName"));

		// The long press must report itself as handled.
		assertTrue(found.getOnItemLongClickListener().onItemLongClick(found, null, 1, 0));
		ok();
		// After OK the file is gone from the user's folder.
		assertFalse(file.exists());
	}

	/** Presses OK on the confirm dialog shown last. */
	static void ok() {
		lastDialog(AlertDialog.class).findViewById(R.id.btn_ok).performClick();
		// idle runs the work the click queued before the caller checks anything.
		idle();
	}
}
