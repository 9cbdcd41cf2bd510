/*
 * Robolectric tests for the screens that build an instruction. The first create page and the
 * reagent and consumable pickers refuse to go on until the earlier choices are made, and each one
 * names the missing choice in a toast. Typed names and suppliers come back under IDs of their own.
 * The step list keeps its text and numbering through a drag and lets a remove be cancelled. Quotes
 * typed into a title and a step reach the server unchanged. Each test starts from a fresh host
 * with user 10001 saved, and the shared step list is emptied after it.
 */
package com.lanritor.myinstruction;

import static com.lanritor.AppHost.*;
import static com.lanritor.myinstruction.CreateInstructionTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.lanritor.R;
import com.lanritor.bean.Instruction;
import com.lanritor.bean.MyExpProcess;
import com.lanritor.mine.AddConsumableActivity;
import com.lanritor.mine.AddEquipmentActivity;
import com.lanritor.mine.AddInstructionProcessActivity;
import com.lanritor.mine.AddReagentActivity;
import com.lanritor.mine.CreateInstructionOneActivity;
import com.lanritor.sqllite.InstructionDBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InstructionRulesTest {

	@Before
	public void setUp() {
		up();
		// 10001 is the owner that the uploaded instruction is later looked up by.
		savedUser("10001", "tester", "123456");
	}

	@After
	public void clearSteps() {
		// The step list is a static field and is not tied to one activity, so clearing it after
		// each test keeps one test's steps out of the next one's screen.
		AddInstructionProcessActivity.data.clear();
	}

	@Test
	public void pagesAskForWhatIsMissingAndTakeTypedEntries() {
		Activity one = start(new Intent(app(), CreateInstructionOneActivity.class)
				.putExtra("IS_TEMPLATE", false).putExtra("expInstructionID", ""));
		// Opening the second level before the first level is chosen gets its own message, while
		// Next with no reagent at all gets the general one.
		click(one, R.id.tv_second_level);
		assertToast(one, R.string.choose_reagent_first_must);
		click(one, R.id.next);
		assertToast(one, R.string.choose_reagent_first);

		// The reagent screen is started on its own, so the result it sets on OK can be read
		// straight from its shadow.
		Activity reagent = start(new Intent(app(), AddReagentActivity.class));
		click(reagent, R.id.rl_ok);
		assertToast(reagent, R.string.choose_reagent_first);
		// The name picker needs both levels first, so it is refused with the second-level message.
		click(reagent, R.id.ib_reagent_name);
		assertToast(reagent, R.string.choose_reagent_second_must);
		click(reagent, R.id.tv_reagent_first);
		pick(0);
		click(reagent, R.id.tv_reagent_second);
		pick(0);
		// A reagent not in the catalogue: typed, any supplier may sell it.
		type(reagent, R.id.et_reagent_name, "自配缓冲液");
		click(reagent, R.id.ib_reagent_supplier);
		pick(2);
		// The amount is still required after the name and supplier are filled in, and OK is
		// refused until it is typed.
		click(reagent, R.id.rl_ok);
		assertToast(reagent, R.string.input_reagent_amount);
		type(reagent, R.id.et_reagent_amount, "5");
		click(reagent, R.id.rl_ok);
		// The typed reagent has no catalogue entry, so it keeps the supplier chosen for it (S03)
		// but goes back under a reagent ID of 32 characters of its own.
		Intent result = shadowOf(reagent).getResultIntent();
		assertEquals("S03", result.getStringExtra("supplierID"));
		assertEquals(32, result.getStringExtra("reagentID").length());

		Activity consumable = start(new Intent(app(), AddConsumableActivity.class));
		// The consumable screen asks for a consumable before it will offer suppliers.
		click(consumable, R.id.ib_consumable_supplier);
		assertToast(consumable, R.string.consumable_confirm_first);
	}

	@Test
	public void stepDraggedDownKeepsItsTextAndRemoveCanBeCancelled() {
		Activity steps = start(new Intent(app(), AddInstructionProcessActivity.class));
		ListView list = (ListView) steps.findViewById(R.id.listView);
		stepText(list, 0, "A");
		click(steps, R.id.add_btn);
		stepText(list, 1, "B");
		click(steps, R.id.add_btn);
		stepText(list, 2, "C");
		// Row 0 is dragged down to the list's last pixel, so A moves to the end and the order
		// becomes B, C, A.
		drag(list, 0, list.getHeight() - 1, 0);
		String[] order = { "B", "C", "A" };
		for (int i = 0; i < 3; i++) {
			assertEquals(order[i], text(list.getChildAt(i), R.id.content));
			// The drag handle shows the 1-based position and is renumbered after the move, so the
			// order here reads 1, 2, 3, not 3, 1, 2.
			assertEquals(String.valueOf(i + 1), text(list.getChildAt(i), R.id.drag_handle));
			// The static step data is reordered as well, not just the views, so a save made after
			// the drag uses the new order.
			assertEquals(order[i], AddInstructionProcessActivity.data.get(i).getExpStepDesc());
		}
		// A swipe left by the full width asks before removing, and the negative button cancels it.
		drag(list, 0, 0, -list.getWidth());
		lastDialog(AlertDialog.class).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Time is advanced before the count is checked, so any removal that was wrongly still
		// carried out would show up as 2 rows.
		advance(100);
		assertEquals(3, list.getCount());
	}

	@Test
	public void aSupplierPickedAndThenRetypedGoesBackAsANewOne() {
		Activity reagent = start(new Intent(app(), AddReagentActivity.class));
		click(reagent, R.id.tv_reagent_first);
		pick(0);
		click(reagent, R.id.tv_reagent_second);
		pick(0);
		click(reagent, R.id.ib_reagent_name);
		pick(0);
		click(reagent, R.id.ib_reagent_supplier);
		pick(0);
		// Retyping the supplier after it was picked must drop the picked supplier's ID, so the
		// typed name goes back as a new supplier.
		type(reagent, R.id.et_reagent_supplier, "自购");
		type(reagent, R.id.et_reagent_amount, "5");
		click(reagent, R.id.rl_ok);
		assertNewSupplier(reagent);

		Activity consumable = start(new Intent(app(), AddConsumableActivity.class));
		click(consumable, R.id.ib_consumable_name);
		pick(0);
		click(consumable, R.id.ib_consumable_supplier);
		pick(0);
		type(consumable, R.id.et_consumable_supplier, "自购");
		type(consumable, R.id.et_consumable_amount, "1");
		click(consumable, R.id.rl_ok);
		assertNewSupplier(consumable);

		Activity equipment = start(new Intent(app(), AddEquipmentActivity.class));
		click(equipment, R.id.ib_equipment_name);
		pick(0);
		click(equipment, R.id.ib_equipment_supplier);
		pick(0);
		type(equipment, R.id.et_equipment_supplier, "自购");
		// No amount is typed for equipment, and OK still returns a result.
		click(equipment, R.id.rl_ok);
		assertNewSupplier(equipment);
	}

	@Test
	public void quotesInTheTitleAndAStepAreUploadedAsTyped() {
		mainScreen();
		saveTemplate();
		final Activity one = start(new Intent(app(), CreateInstructionOneActivity.class)
				.putExtra("IS_TEMPLATE", true).putExtra("expInstructionID", "T1"));
		// Template T1 fills the title asynchronously, so the test waits for it before typing, or
		// else the late fill could overwrite the typed title.
		waitFor(() -> text(one, R.id.et_title).equals("质粒DNA小量提取"));
		type(one, R.id.et_title, "\"碱裂解\"法");
		// click returns the Intent that Next fires, and starting it opens the following page.
		Activity two = start(click(one, R.id.next));
		Activity steps = start(click(two, R.id.next));
		stepText((ListView) steps.findViewById(R.id.listView), 0, "加\"P1\"重悬");
		upload(steps);
		final InstructionDBHelper db = new InstructionDBHelper(app());
		// The upload finishes asynchronously, so the test waits until the own copy (normal 0) of
		// user 10001 is stored locally.
		waitFor(() -> db.getInstructionListByNormal(0, "10001", 0, 10).size() == 1);
		// The server copy is fetched by the local copy's ID, and both fields must equal the typed
		// text, quotes included.
		Map<String, Object> server = download(db.getInstructionListByNormal(0, "10001", 0, 10).get(0).getExpInstructionID());
		assertEquals("\"碱裂解\"法", ((Instruction) server.get("instruction")).getExperimentName());
		assertEquals("加\"P1\"重悬", ((List<MyExpProcess>) server.get("process")).get(0).getExpStepDesc());
	}

	/** The screen went back with the typed supplier under an ID of its own, not the picked one's. */
	private static void assertNewSupplier(Activity screen) {
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("自购", result.getStringExtra("supplierName"));
		assertEquals(32, result.getStringExtra("supplierID").length());
	}

	/**
	 * Only the latest toast is compared, so each check has to follow the click that should raise
	 * it.
	 */
	private static void assertToast(Activity screen, int id) {
		assertEquals(screen.getString(id), ShadowToast.getTextOfLatestToast());
	}
}
