/*
 * Launches ActivityPlay with a market registered and prints what a start leaves behind: the data
 * folder tree, the loading dialog's message, the views in the main layout and the engine log. It
 * asserts nothing; the output is meant for reading.
 */
package com.calderen.crazxquadfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.View;

import com.android.vending.billing.MarketBillingService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start: ActivityPlay as the launcher starts it, and what a player meets. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		Play.registerMarket(new MarketBillingService());
		ActivityPlay activity = Play.launch().get();

		System.out.println("Data folder: " + activity.pathToDatas);
		print(new File(activity.pathToDatas), "  ");
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Newlines are replaced so the message prints on one line.
		System.out.println("Loading dialog: " + shadowOf(loading).getMessage().toString().replace("\n", " ")
				+ (loading.isShowing() ? " (showing)" : ""));
		System.out.println("Views in mainLayout:");
		for (int i = 0; i < ActivityPlay.layout.getChildCount(); i++) {
			View view = ActivityPlay.layout.getChildAt(i);
			System.out.println("  " + view.getClass().getName());
		}
		System.out.println("Engine stand-in's log:");
		System.out.print(Play.engineLog(activity));
	}

	private static void print(File folder, String indent) {
		// Recurses into each folder with two more spaces of indent; folder names end in a slash.
		for (File file : folder.listFiles()) {
			System.out.println(indent + file.getName() + (file.isDirectory() ? "/" : ""));
			if (file.isDirectory())
				print(file, indent + "  ");
		}
	}
}
