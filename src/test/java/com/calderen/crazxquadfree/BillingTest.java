/*
 * Checks the billing flow end to end through ActivityPlay: which requests reach the market on
 * start, what value the engine gets for each purchase answer, and the dialog shown with no market.
 * MarketBillingService's static answers choose the response code a restore or a purchase gets.
 * They outlive a test, so answerUnpaid resets them after each one.
 */
package com.calderen.crazxquadfree;

import static com.calderen.crazxquadfree.Consts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.vending.billing.MarketBillingService;
import com.calderen.crazxquadfree.Consts.ResponseCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private final List<String> requests = new ArrayList<>();
	/**
	 * Records each request as its method and item id, so requests without ITEM_ID show as "null",
	 * then lets the superclass answer.
	 */
	private final MarketBillingService market = new MarketBillingService() {
		public Bundle sendBillingRequest(Bundle request) {
			requests.add(request.getString(BILLING_REQUEST_METHOD) + " "
					+ request.getString(BILLING_REQUEST_ITEM_ID));
			return super.sendBillingRequest(request);
		}
	};

	@After
	public void answerUnpaid() {
		MarketBillingService.restoreAnswer = ResponseCode.RESULT_OK;
		MarketBillingService.purchaseAnswer = ResponseCode.RESULT_USER_CANCELED;
	}

	private static boolean dbInitialized(ActivityPlay activity) {
		return activity.getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false);
	}

	private static int purchase() {
		// Cleared first so the assertion below proves the engine was answered during this send,
		// whose looper idle runs the posted observer callbacks.
		ActivityPlay.bBackFromInAppPurchase = false;
		Play.send(ActivityPlay.MSG_REQUESTPURCHASEPAYMENT, Play.strings("inApp_ID", "full_game"));
		assertTrue(ActivityPlay.bBackFromInAppPurchase);
		return ActivityPlay.ValTriggerInAppPurchase;
	}

	@Test
	public void startsRestoreUntilOneRestoreIsOk() throws Exception {
		Play.registerMarket(market);
		MarketBillingService.restoreAnswer = ResponseCode.RESULT_SERVICE_UNAVAILABLE;
		assertFalse(dbInitialized(Play.launch().get()));
		MarketBillingService.restoreAnswer = ResponseCode.RESULT_OK;
		assertTrue(dbInitialized(Play.launch().get()));
		Play.launch();
		// Three launches: the first restore answer fails and the second succeeds, so the third
		// launch only checks support and sends no restore.
		assertEquals(Arrays.asList("CHECK_BILLING_SUPPORTED null", "RESTORE_TRANSACTIONS null",
				"CHECK_BILLING_SUPPORTED null", "RESTORE_TRANSACTIONS null",
				"CHECK_BILLING_SUPPORTED null"), requests);
	}

	@Test
	public void purchaseAnswersReachTheEngine() throws Exception {
		Play.registerMarket(market);
		Play.launch();
		requests.clear();
		// With the default user-canceled answer the engine gets -154, with RESULT_OK -151 and with
		// RESULT_ERROR -153.
		assertEquals(-154, purchase());
		MarketBillingService.purchaseAnswer = ResponseCode.RESULT_OK;
		assertEquals(-151, purchase());
		MarketBillingService.purchaseAnswer = ResponseCode.RESULT_ERROR;
		assertEquals(-153, purchase());
		// requests was cleared after launch, so index 2 is the third purchase, carrying the item
		// id from the message.
		assertEquals("REQUEST_PURCHASE full_game", requests.get(2));
	}

	@Test
	public void withoutMarketPurchaseShowsBillingDialog() throws Exception {
		// No market is registered here, so the purchase is answered -153 and a billing dialog
		// shows.
		Play.launch();
		assertEquals(-153, purchase());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("DIALOG_BILLING_NOT_SUPPORTED_ID"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Play.idle();
		assertFalse(dialog.isShowing());
	}
}
