/*
 * Tests unlocking locked item 5: the parents' question dialog, the purchase request sent to the
 * store, and what the store's result does. Registering an activity for the purchase intent gives
 * the game a store; without one it shows a cannot-connect dialog.
 */
package com.brarezo.myfirstpuzzlesdino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StoreTest extends Game {

	/** Taps locked item 5 and answers the parents' question. */
	private void answer(String answer) {
		tapItem(5);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(answer);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private IntentForResult buy() {
		answer(game.getString(R.string.parental_control_answer));
		// The purchase request started by the right answer, or null if nothing was started.
		return shadowOf(game).getNextStartedActivityForResult();
	}

	@Test
	public void withAStoreTheParentsAreAskedAndTheRightAnswerRequestsTheUnlock() {
		addActivityFor(new Intent(GoogleInApp.ACTION_PURCHASE));
		toMenu(0);
		answer("1");
		assertEquals(game.getString(R.string.parental_control_wrong), ShadowToast.getTextOfLatestToast());
		// A wrong answer starts no purchase.
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		Intent purchase = buy().intent;
		assertEquals(GoogleInApp.ACTION_PURCHASE, purchase.getAction());
		assertEquals("lvlunlock", purchase.getStringExtra(GoogleInApp.EXTRA_PRODUCT));
	}

	@Test
	public void theStoresOkUnlocksForGoodAndACancelDoesNot() {
		addActivityFor(new Intent(GoogleInApp.ACTION_PURCHASE));
		toMenu(0);
		// A cancel with no data leaves item 5 locked, so tapping it stays on the menu.
		shadowOf(game).receiveResult(buy().intent, Activity.RESULT_CANCELED, null);
		tapItem(5);
		assertEquals(MENU, screen());
		// The OK result names product lvlunlock, the same id the request asked for.
		shadowOf(game).receiveResult(buy().intent, Activity.RESULT_OK,
				new Intent().putExtra(GoogleInApp.EXTRA_PRODUCT, "lvlunlock"));
		tapItem(5);
		assertEquals(PUZZLE, screen());
		// The puzzle still opens after relaunch, so the unlock outlives the activity instance.
		relaunch();
		toMenu(0);
		tapItem(5);
		assertEquals(PUZZLE, screen());
	}

	@Test
	public void withoutAStoreCannotConnectAndLearnMoreOpensHelp() {
		toMenu(0);
		tapItem(5);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.cannot_connect_message), shadowOf(dialog).getMessage());
		// The negative button is the learn-more choice, which opens the help page with language
		// and country parameters.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("https://example.com/help?hl=en&gl=us",
				shadowOf(game).getNextStartedActivity().getDataString());
	}
}
