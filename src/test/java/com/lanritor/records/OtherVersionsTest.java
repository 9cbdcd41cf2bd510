/*
 * Robolectric tests for the older screen chains: the own-instruction list and its template pick
 * from downloads; the preparation screen, its amount calculation and the saved amounts; and
 * supplier selection returned into a reagent row. Each test stores an instruction through
 * instruction(), with one reagent used at 50 μl per sample, one consumable and one piece of
 * equipment. prepare() then opens the preparation screen the way the info screen would. Amount
 * cases are traced as single amount × samples × repeats, shown in μl or converted to ml, while the
 * ml value is saved rounded half up.
 */
package com.lanritor.records;

import static com.lanritor.AppHost.*;
import static com.lanritor.records.RecordsTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lanritor.R;
import com.lanritor.bean.ExpConsumable;
import com.lanritor.bean.ExpEquipment;
import com.lanritor.bean.ExpReagent;
import com.lanritor.bean.Instruction;
import com.lanritor.bean.MyExpProcess;
import com.lanritor.bean.MyExpReagentUseAmount;
import com.lanritor.experiment.ExperimentInfoActivity;
import com.lanritor.experiment.ExperimentPrepareActivity;
import com.lanritor.experiment.SelectProviderActivity;
import com.lanritor.experiment.StartExperimentActivity;
import com.lanritor.mine.CreateInstructionOneActivity;
import com.lanritor.mine.MyDownloadActivity;
import com.lanritor.mine.MyInstructionActivity;
import com.lanritor.sqllite.ExperimentDBHelper;
import com.lanritor.sqllite.InstructionDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The chains of the older screens: my instructions and template pick, preparation and amounts, supplier pick. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest {

	@Before
	public void setUp() {
		up();
		// The main screen is opened before each test, ahead of any of the chains.
		mainScreen();
	}

	@Test
	public void myInstructionsPickATemplateFromTheDownloadedOnes() {
		instruction("m1", 0, "我的方案", "R001");
		instruction("d1", 1, "下载的方案", "R001");
		Activity mine = start(new Intent(app(), MyInstructionActivity.class));
		// Only the own instruction is expected as the first row of this list.
		ListView list = loaded(mine, R.id.lv_my_download);
		assertEquals("我的方案", text(row(list, 0), R.id.tv_instrc_name));

		mine.findViewById(R.id.rl_add_instruction).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_select_moban).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_mydownload).performClick();
		// Choosing a template from the downloads closes the own list and opens the downloads
		// screen in its place.
		assertTrue(mine.isFinishing());
		Activity downloads = follow();
		assertTrue(downloads instanceof MyDownloadActivity);
		ListView picks = loaded(downloads, R.id.lv_my_download);
		picks.performItemClick(row(picks, 0), 0, 0);
		Intent intent = nextStarted();
		assertEquals(CreateInstructionOneActivity.class.getName(), intent.getComponent().getClassName());
		// The create page is started as a template copy of the downloaded instruction d1.
		assertTrue(intent.getBooleanExtra("IS_TEMPLATE", false));
		assertEquals("d1", intent.getStringExtra("expInstructionID"));
	}

	@Test
	public void preparationCalculatesTheAmountsAndStartsTheExperiment() {
		instruction("p1", 1, "PCR", "R001");
		Activity prepare = prepare("p1", "x1");
		// Confirming on the reagent page goes on to the amount screen.
		prepare.findViewById(R.id.btn_confirm).performClick();
		Activity caculate = follow();
		((EditText) caculate.findViewById(R.id.m_simple_mount)).setText("4");
		((EditText) caculate.findViewById(R.id.m_repeat_times)).setText("5");
		idle();
		ListView rows = (ListView) caculate.findViewById(R.id.listView);
		// 50 μl × 4 samples × 5 repeats = 1000 μl, shown as "1ml".
		assertEquals("1ml", text(row(rows, 0), R.id.total_mount));
		caculate.findViewById(R.id.btn_next).performClick();
		confirm();
		// The experiment screen is started after the confirm, as a new experiment.
		Intent intent = awaitStarted();
		assertEquals(StartExperimentActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("isNewExperiment", false));
		List<MyExpReagentUseAmount> amounts = new ExperimentDBHelper(app()).getMyReagentAmountByID("x1");
		assertEquals(1, amounts.size());
		// The total is saved in ml (1.0 ml), with the sample count 4 kept next to it.
		assertEquals(1.0f, amounts.get(0).getAmount(), 0f);
		assertEquals("ml", amounts.get(0).getReagentSpec());
		assertEquals(4, amounts.get(0).getSampleCount());
		// The consumable is saved for experiment x1 as well.
		assertEquals(1, new ExperimentDBHelper(app()).getMyExpConsumableByID("x1").size());
	}

	@Test
	public void aDecimalUseAmountCanBeRetyped() {
		instruction("p3", 1, "PCR", "R001");
		SQLiteDatabase db = new InstructionDBHelper(app()).getWritableDatabase();
		// The stored use amount is changed to a decimal, which the field must show as typed.
		db.execSQL("update expReagent set useAmount='2.5' where expInstructionID='p3'");
		db.close();
		Activity prepare = prepare("p3", "x3");
		prepare.findViewById(R.id.btn_confirm).performClick();
		Activity caculate = follow();
		ListView rows = (ListView) caculate.findViewById(R.id.listView);
		EditText single = (EditText) row(rows, 0).findViewById(R.id.single_mount);
		assertEquals("2.5", single.getText().toString());
		// the 5 deleted, then the field cleared and 3 typed
		single.setText("2.");
		single.setText("");
		single.setText("3");
		((EditText) caculate.findViewById(R.id.m_simple_mount)).setText("4");
		((EditText) caculate.findViewById(R.id.m_repeat_times)).setText("5");
		idle();
		// 3 × 4 × 5 = 60 μl, so the retyped 3 replaced 2.5.
		assertEquals("60μl", text(row(rows, 0), R.id.total_mount));
	}

	@Test
	public void aStoredDecimalUseAmountCountsWholeInTheTotal() {
		instruction("p5", 1, "PCR", "R001");
		SQLiteDatabase db = new InstructionDBHelper(app()).getWritableDatabase();
		// The stored use amount is set to 2.5 and is not retyped in this test.
		db.execSQL("update expReagent set useAmount='2.5' where expInstructionID='p5'");
		db.close();
		Activity prepare = prepare("p5", "x5");
		prepare.findViewById(R.id.btn_confirm).performClick();
		Activity caculate = follow();
		((EditText) caculate.findViewById(R.id.m_simple_mount)).setText("4");
		((EditText) caculate.findViewById(R.id.m_repeat_times)).setText("5");
		idle();
		// 2.5 μl × 4 × 5 = 50 μl.
		assertEquals("50μl", text(row((ListView) caculate.findViewById(R.id.listView), 0), R.id.total_mount));
		caculate.findViewById(R.id.btn_next).performClick();
		confirm();
		awaitStarted();
		MyExpReagentUseAmount amount = new ExperimentDBHelper(app()).getMyReagentAmountByID("x5").get(0);
		// The saved single amount stays 2.5 and the total is 50.
		assertEquals(2.5f, amount.getSingleAmount(), 0f);
		assertEquals(50f, amount.getAmount(), 0f);
	}

	@Test
	public void aConvertedTotalIsRoundedHalfUp() {
		instruction("p4", 1, "PCR", "R001");
		Activity prepare = prepare("p4", "x4");
		prepare.findViewById(R.id.btn_confirm).performClick();
		Activity caculate = follow();
		ListView rows = (ListView) caculate.findViewById(R.id.listView);
		((EditText) row(rows, 0).findViewById(R.id.single_mount)).setText("67");
		((EditText) caculate.findViewById(R.id.m_simple_mount)).setText("3");
		((EditText) caculate.findViewById(R.id.m_repeat_times)).setText("5");
		idle();
		// 67 μl x 3 x 5 = 1.005 ml
		assertEquals("1.005ml", text(row(rows, 0), R.id.total_mount));
		caculate.findViewById(R.id.btn_next).performClick();
		confirm();
		awaitStarted();
		List<MyExpReagentUseAmount> amounts = new ExperimentDBHelper(app()).getMyReagentAmountByID("x4");
		// The saved total is rounded half up to two decimals, 1.005 → 1.01, while the screen shows
		// 1.005.
		assertEquals(1.01f, amounts.get(0).getAmount(), 0f);
		assertEquals("ml", amounts.get(0).getReagentSpec());
	}

	@Test
	public void supplierPickComesBackIntoTheReagentRow() {
		instruction("p2", 1, "质粒", "R002");
		SQLiteDatabase db = new InstructionDBHelper(app()).getWritableDatabase();
		// Two suppliers are mapped to reagent R002, so the picker lists exactly two of them.
		db.insert("supplier", null, values("supplierID", "S01", "supplierName", "华东试剂有限公司"));
		db.insert("supplier", null, values("supplierID", "S03", "supplierName", "通用实验耗材有限公司"));
		db.insert("reagentMap", null, values("reagentID", "R002", "supplierID", "S01"));
		db.insert("reagentMap", null, values("reagentID", "R002", "supplierID", "S03"));
		db.close();
		Activity prepare = prepare("p2", "x2");
		// The picker is started for a result with request code 100, for the reagent row at
		// position 0.
		prepare.startActivityForResult(new Intent(prepare, SelectProviderActivity.class)
				.putExtra("type", "reagent").putExtra("id", "R002").putExtra("position", 0), 100);
		Activity select = follow();
		ListView suppliers = loaded(select, R.id.lv_provider_select);
		assertEquals(2, suppliers.getAdapter().getCount());
		// The second entry, S03, is picked.
		suppliers.performItemClick(row(suppliers, 1), 1, 1);
		// The picker's result is handed to the preparation screen, which writes it into reagent
		// row 0.
		returnResult(select, prepare);
		idle();
		prepare.findViewById(R.id.btn_confirm).performClick();
		// The reagent list passed on to the next screen carries the supplier that was picked.
		ExpReagent reagent = ((List<ExpReagent>) nextStarted().getSerializableExtra("reagentList")).get(0);
		assertEquals("通用实验耗材有限公司", reagent.getSupplierName());
		assertEquals("S03", reagent.getSupplierID());
	}

	// ---------------------------------------------------------------- helpers

	/** The preparation screen of an instruction, as the experiment info screen leaves it, with its reagent page shown. */
	private static Activity prepare(String expInstructionID, String myExpID) {
		// The preparation screen reads these static fields, so they must be set before it starts.
		ExperimentInfoActivity.expInstructionID = expInstructionID;
		ExperimentInfoActivity.myExpID = myExpID;
		final FragmentActivity prepare = (FragmentActivity) start(new Intent(app(), ExperimentPrepareActivity.class)
				.putExtra("isFromInstrucList", true));
		// The first pager page is created asynchronously, so the test waits for its fragment
		// before looking inside it.
		waitFor(() -> prepare.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.viewpager + ":0") != null);
		ListView reagents = (ListView) ((ViewGroup) prepare.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView()).getChildAt(0);
		// The first row must be this instruction's reagent, whose name instruction() built as "试剂"
		// plus the ID.
		assertEquals("试剂" + expInstructionID, text(row(reagents, 0), R.id.tv_prepare_name));
		return prepare;
	}

	/** The list once it shows rows. */
	private static ListView loaded(Activity activity, int id) {
		final ListView list = (ListView) activity.findViewById(id);
		// The list fills asynchronously, so the test waits until its adapter has at least one
		// item.
		waitFor(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	/** An instruction of tester stored locally (normal 0 own, 1 downloaded): one reagent (50 μl a time), consumable and equipment. */
	private static void instruction(String id, int normal, String name, String reagentID) {
		Instruction ins = new Instruction();
		ins.setExpInstructionID(id);
		ins.setExperimentName(name);
		ins.setNormal(normal);
		ins.setOwner("10001");
		ExpReagent reagent = new ExpReagent();
		// IDs are derived from the instruction ID, so instructions saved in one test do not share
		// reagent, consumable or equipment IDs.
		reagent.setExpReagentID(id + "-r");
		reagent.setExpInstructionID(id);
		reagent.setReagentID(reagentID);
		reagent.setReagentName("试剂" + id);
		reagent.setReagentSpec("μl");
		reagent.setUseAmount("50");
		ExpConsumable consumable = new ExpConsumable();
		consumable.setExpConsumableID(id + "-c");
		consumable.setExpInstructionID(id);
		consumable.setConsumableID("C001");
		consumable.setConsumableName("枪头");
		ExpEquipment equipment = new ExpEquipment();
		equipment.setExpEquipmentID(id + "-e");
		equipment.setExpInstructionID(id);
		equipment.setEquipmentID("E001");
		equipment.setEquipmentName("PCR仪");
		new InstructionDBHelper(app()).insertInstruction(ins, new ArrayList<MyExpProcess>(),
				Collections.singletonList(reagent), Collections.singletonList(consumable),
				Collections.singletonList(equipment));
	}

	private static ContentValues values(String... pairs) {
		ContentValues cv = new ContentValues();
		// Arguments alternate key and value; an odd count reads past the end of the array and
		// throws.
		for (int i = 0; i < pairs.length; i += 2) {
			cv.put(pairs[i], pairs[i + 1]);
		}
		return cv;
	}
}
