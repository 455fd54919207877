/*
 * Runs PurchaseActivity against BillingStore and checks the item rows, the alert text, the result
 * code handed back and the "Purchased" file in the app's files folder. Tests set ownership with
 * setOwned before the screen opens or between opening and buying, which decides what the setup
 * query or the buy finds. A PreviewActivity created afterwards reads that file, so its locked flag
 * and filterUnlocked entries show what was unlocked. tearDown clears ownership, so each test
 * starts with nothing owned.
 */
package com.application.fotodanz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import com.application.billing.BillingStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** In-app purchases: the item list, a buy with its timeout, and the unlock through "Purchased". */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest
{
	@After
	public void tearDown()
	{
		BillingStore.setOwned();
	}

	private static PurchaseActivity open()
	{
		PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
		// The inventory query answers through the main looper, so idling here lets the list and
		// buttons reflect ownership before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String alert()
	{
		// The alert is posted to the main looper, so idle first to let it show before its message
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String purchased(Activity activity) throws Exception
	{
		File file = new File(activity.getFilesDir(), "Purchased");
		// Null means nothing was recorded. Otherwise the file holds each owned SKU followed by a
		// semicolon.
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : null;
	}

	/** Buys the preselected item: the store's buy screen answers at once, with no timer run. */
	private static ShadowActivity buy(PurchaseActivity activity)
	{
		activity.buyButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity);
	}

	@Test
	public void listShowsBothItemsUnowned() throws Exception
	{
		PurchaseActivity activity = open();
		ListView list = activity.itemList;
		assertTrue(list.isEnabled());
		assertEquals(2, list.getCount());
		for (int i = 0; i < 2; i++)
		{
			TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.item_name);
			// Each row's name is the item's title followed by a colon and a newline.
			assertEquals(PurchaseActivity.SKU_ITEMS[i].title + ":\n", name.getText().toString());
			assertTrue(list.getAdapter().isEnabled(i));
		}
		// The first item is preselected, which is why the buy button starts enabled.
		assertEquals("fotodanz_item_01", activity.selectedSku);
		assertTrue(activity.buyButton.isEnabled());
		assertNull(purchased(activity));
		// a dark theme, so that the rows' white text reads
		TypedValue background = new TypedValue();
		activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
		// Only the red channel is checked: below 0x40 is taken to mean a dark background.
		assertTrue(Color.red(background.data) < 0x40);
	}

	@Test
	public void buyEndsUnpaidAndUnlocksNothing() throws Exception
	{
		PurchaseActivity activity = open();
		ShadowActivity shadow = buy(activity);
		// An unpaid purchase alerts, marks nothing owned, cancels, writes no file and leaves the
		// preview locked.
		assertEquals("Error: Error purchasing: Failed: Purchase not paid (result 0).", alert());
		assertFalse(PurchaseActivity.SKU_ITEMS[0].owned);
		activity.finish();
		assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
		assertNull(purchased(activity));
		assertTrue(Robolectric.buildActivity(PreviewActivity.class).create().get().locked);
	}

	@Test
	public void ownedItemIsMarkedAndThePreviewUnlocksIt() throws Exception
	{
		BillingStore.setOwned("fotodanz_item_02");
		PurchaseActivity activity = open();
		// item_02 also grants item_01
		assertFalse(activity.itemList.getAdapter().isEnabled(0));
		assertFalse(activity.itemList.getAdapter().isEnabled(1));
		assertFalse(activity.buyButton.isEnabled());
		assertEquals("fotodanz_item_02;fotodanz_item_01;", purchased(activity));
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).create().get();
		assertFalse(preview.locked);
		// Premium filters 8 through 16 are all unlocked when the second item is owned.
		for (int i = 8; i <= 16; i++)
		{
			assertTrue(preview.filterUnlocked[i]);
		}
	}

	@Test
	public void paidBuyReturnsOkAndUnlocksOnlyWhatItNames() throws Exception
	{
		PurchaseActivity activity = open();
		// the store records the payment while its buy screen is open
		BillingStore.setOwned("fotodanz_item_01");
		ShadowActivity shadow = buy(activity);
		assertFalse(activity.itemList.getAdapter().isEnabled(0));
		assertEquals("fotodanz_item_01;", purchased(activity));
		activity.finish();
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).create().get();
		assertFalse(preview.locked);
		// The first item unlocks the preview but not premium filter 8.
		assertFalse(preview.filterUnlocked[8]);
	}

	@Test
	public void timeoutShowsItsAlert() throws Exception
	{
		PurchaseActivity activity = open();
		// what the 2-minute timer runs when the store never answers
		new PurchaseTimeoutTask(activity).run();
		assertEquals("Error: Timeout", alert());
		activity.finish();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
