/*
 * Robolectric tests for the page that lists a user's instructions in two pager tabs: own ones
 * (normal 0) and downloaded ones (normal 1). Rows are written straight into SQLite with save. The
 * page is reached from the main screen's mine tab with fromMineTab, and each tab's ListView is
 * found through its pager fragment by tabList. The tests check paging by ten, long-press delete
 * after a confirm, the detail intent a tap starts, and each tab's labels; loadMore and fromMineTab
 * are also used by the reports test.
 */
package com.lanritor.myinstruction;

import static com.lanritor.AppHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.bean.ExpConsumable;
import com.lanritor.bean.ExpEquipment;
import com.lanritor.bean.ExpReagent;
import com.lanritor.bean.Instruction;
import com.lanritor.bean.MyExpProcess;
import com.lanritor.instruction.InstructionDetailNewActivity;
import com.lanritor.login.EnterTabActivity;
import com.lanritor.sqllite.InstructionDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MyInstructionListTest {

	@Before
	public void setUp() {
		up();
	}

	@Test
	public void ownTabPagesOpensAndDeletesDownloadedTabListsDownloads() {
		EnterTabActivity main = mainScreen();
		InstructionDBHelper db = new InstructionDBHelper(app());
		// Eleven own rows are saved, so the first page of ten leaves exactly one row for the next
		// page.
		for (int i = 1; i <= 11; i++) {
			save(db, "own" + i, "实验" + i, 0);
		}
		// The single downloaded row must stay out of the own tab's count.
		save(db, "dl1", "下载的实验", 1);
		Activity screen = fromMineTab(main, R.id.rl_my_instruc);
		final ListView own = tabList(screen, 0);
		// Positions used below start at 1 for the first data row, because the list's position 0
		// holds a row that is not an instruction.
		waitFor(() -> rows(own) == 10);

		// A long press asks first, then deletes the row here and in SQLite.
		own.getOnItemLongClickListener().onItemLongClick(own, null, 1, 0);
		confirm();
		waitFor(() -> rows(own) == 9);
		// The stored count drops from 11 to 10, so the delete reached SQLite and not just the
		// adapter.
		assertEquals(10, db.getInstructionCount(0, "10001"));
		// The next page starts after the rows shown, so none is skipped.
		loadMore(own);
		// Worked example: 9 rows are shown, and the next page from offset 9 fetches the one row
		// left, giving 10. An offset of a whole page (10) would skip that row and stay at 9.
		waitFor(() -> rows(own) == 10);
		// In the own tab the title label of a row reads the create-time text.
		assertEquals(screen.getString(R.string.createtime), ((TextView) own.getChildAt(1)
				.findViewById(R.id.tv_download_title)).getText().toString());

		own.performItemClick(null, 1, 0);
		Intent detail = nextStarted();
		assertEquals(InstructionDetailNewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(((Instruction) own.getItemAtPosition(1)).getExpInstructionID(),
				detail.getStringExtra("expInstructionID"));
		// The detail screen is opened with isDownLoad true, even from the own tab.
		assertTrue(detail.getBooleanExtra("isDownLoad", false));

		screen.findViewById(R.id.rb_my_download).performClick();
		final ListView downloaded = tabList(screen, 1);
		waitFor(() -> rows(downloaded) == 1);
		advance(500);
		TextView title = (TextView) downloaded.getChildAt(1).findViewById(R.id.tv_download_title);
		TextView time = (TextView) downloaded.getChildAt(1).findViewById(R.id.tv_download_time);
		// In the downloaded tab the label reads the download-time text, followed by the
		// downloadTime that save stored.
		assertEquals(screen.getString(R.string.download_time) + "2024-05-01", title.getText() + "" + time.getText());
	}

	@Test
	public void downloadedTabDeletesTheRowAndOpensTheOneLeft() {
		EnterTabActivity main = mainScreen();
		InstructionDBHelper db = new InstructionDBHelper(app());
		save(db, "dl1", "下载的实验一", 1);
		save(db, "dl2", "下载的实验二", 1);
		Activity screen = fromMineTab(main, R.id.rl_my_instruc);
		screen.findViewById(R.id.rb_my_download).performClick();
		final ListView downloaded = tabList(screen, 1);
		waitFor(() -> rows(downloaded) == 2);
		// The ID at position 2 (the second data row) is kept. After the first row is deleted, a
		// tap at position 1 must open it, which shows that the adapter and its data line up after
		// the removal.
		String left = ((Instruction) downloaded.getItemAtPosition(2)).getExpInstructionID();

		downloaded.getOnItemLongClickListener().onItemLongClick(downloaded, null, 1, 0);
		confirm();
		waitFor(() -> rows(downloaded) == 1);
		// Only one downloaded row of user 10001 is left in SQLite.
		assertEquals(1, db.getInstructionCount(1, "10001"));
		downloaded.performItemClick(null, 1, 0);
		assertEquals(left, nextStarted().getStringExtra("expInstructionID"));
	}

	/** Opens a row of the mine tab; returns the screen it starts. */
	static Activity fromMineTab(EnterTabActivity main, int row) {
		// The mine tab is shown first, so that its row views exist to be clicked.
		main.findViewById(R.id.tab_mine).performClick();
		Activity mine = currentTab(main);
		// Intents queued before this point are drained, so follow() only sees the screen that the
		// row click starts.
		while (nextStarted() != null) {
			// what the main screen started before
		}
		mine.findViewById(row).performClick();
		return follow();
	}

	/** Saves an instruction of the user's own (normal 0) or downloaded (1), as the app does. */
	static void save(InstructionDBHelper db, String id, String name, int normal) {
		// The dates are fixed, so label checks can compare them exactly. The four empty lists
		// store the instruction with no steps, reagents, consumables or equipment.
		Instruction instruction = new Instruction();
		instruction.setExpInstructionID(id);
		instruction.setExperimentName(name);
		instruction.setNormal(normal);
		instruction.setOwner("10001");
		instruction.setCreateDate("2024-05-01 10:00");
		instruction.setDownloadTime("2024-05-01");
		db.insertInstruction(instruction, new ArrayList<MyExpProcess>(), new ArrayList<ExpReagent>(),
				new ArrayList<ExpConsumable>(), new ArrayList<ExpEquipment>());
	}

	/** The list of a tab of MyInstrucActivity (0 own, 1 downloaded). */
	static ListView tabList(Activity screen, int tab) {
		// The tag is the one FragmentPagerAdapter gives the fragment at each position. If that
		// page's fragment does not exist yet, getView is called on null and throws.
		return (ListView) ((FragmentActivity) screen).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab).getView()
				.findViewById(R.id.lv_mytopic);
	}

	/** Scrolls to the end of a list and lets it settle, as a user's fling does. */
	static void loadMore(AbsListView list) {
		// The footer row takes no selection: select the last data row.
		list.setSelection(list.getCount() - 2);
		// Time is advanced so the selection is laid out before the scroll state is reported.
		advance(100);
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
