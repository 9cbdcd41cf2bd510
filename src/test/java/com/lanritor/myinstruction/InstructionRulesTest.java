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
import com.lanritor.mine.AddConsumableActivity;
import com.lanritor.mine.AddInstructionProcessActivity;
import com.lanritor.mine.AddReagentActivity;
import com.lanritor.mine.CreateInstructionOneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InstructionRulesTest {

	@Before
	public void setUp() {
		up();
		savedUser("10001", "tester", "123456");
	}

	@After
	public void clearSteps() {
		AddInstructionProcessActivity.data.clear();
	}

	@Test
	public void pagesAskForWhatIsMissingAndTakeTypedEntries() {
		Activity one = start(new Intent(app(), CreateInstructionOneActivity.class)
				.putExtra("IS_TEMPLATE", false).putExtra("expInstructionID", ""));
		click(one, R.id.tv_second_level);
		assertToast(one, R.string.choose_reagent_first_must);
		click(one, R.id.next);
		assertToast(one, R.string.choose_reagent_first);

		Activity reagent = start(new Intent(app(), AddReagentActivity.class));
		click(reagent, R.id.rl_ok);
		assertToast(reagent, R.string.choose_reagent_first);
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
		click(reagent, R.id.rl_ok);
		assertToast(reagent, R.string.input_reagent_amount);
		type(reagent, R.id.et_reagent_amount, "5");
		click(reagent, R.id.rl_ok);
		Intent result = shadowOf(reagent).getResultIntent();
		assertEquals("S03", result.getStringExtra("supplierID"));
		assertEquals(32, result.getStringExtra("reagentID").length());

		Activity consumable = start(new Intent(app(), AddConsumableActivity.class));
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
		drag(list, 0, list.getHeight() - 1, 0);
		String[] order = { "B", "C", "A" };
		for (int i = 0; i < 3; i++) {
			assertEquals(order[i], text(list.getChildAt(i), R.id.content));
			assertEquals(String.valueOf(i + 1), text(list.getChildAt(i), R.id.drag_handle));
			assertEquals(order[i], AddInstructionProcessActivity.data.get(i).getExpStepDesc());
		}
		drag(list, 0, 0, -list.getWidth());
		lastDialog(AlertDialog.class).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		advance(100);
		assertEquals(3, list.getCount());
	}

	private static void assertToast(Activity screen, int id) {
		assertEquals(screen.getString(id), ShadowToast.getTextOfLatestToast());
	}
}
