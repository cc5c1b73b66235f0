/*
 * Checks ActivityPlay's first and later starts: unpacking the data to external storage, attaching
 * the GL view and giving the engine its paths, and what happens when unpacking cannot succeed.
 */
package com.calderen.crazxquadfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstStartUnpacksThenLaterStartAttachesAtOnce() throws Exception {
		ActivityPlay first = Play.launch().get();
		assertFalse(ActivityPlay.bWaitOnCreate);
		// The data folder sits under external storage's Android/data folder for this package.
		assertTrue(first.pathToDatas.endsWith("/Android/data/com.calderen.crazxquadfree/Game/1.0/files"));
		assertTrue(new File(first.pathToDatas, "DATAS/placeholder.txt").isFile());
		assertEquals(ActivityPlay.mGLView, ActivityPlay.layout.getChildAt(0));
		assertLoading("Extracting Data");
		// The engine gets the DATAS subfolder and the data folder itself, each ending in a slash.
		assertTrue(Play.engineLog(first).contains("AndroidSetPath " + first.pathToDatas
				+ "/DATAS/ " + first.pathToDatas + "/\n"));

		// Created only: no looper turn, no background thread.
		Robolectric.buildActivity(ActivityPlay.class).create();
		assertFalse(ActivityPlay.bWaitOnCreate);
		assertEquals(ActivityPlay.mGLView, ActivityPlay.layout.getChildAt(0));
		assertLoading("Loading.");
	}

	@Test
	public void failedUnpackShowsAndDoesNotStartTheGame() throws Exception {
		// Storage that can't hold the data: a file where its folder goes.
		File files = new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.calderen.crazxquadfree/Game/1.0/files");
		// Both calls must succeed: the parent folders exist and a plain file now takes the data
		// folder's place.
		assertTrue(files.getParentFile().mkdirs() && files.createNewFile());
		Robolectric.buildActivity(ActivityPlay.class).setup();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Polls up to 500 times 10 ms while the extracting message still shows, idling the looper
		// so the background thread's result reaches the dialog.
		for (int i = 0; i < 500 && shadowOf(dialog).getMessage().toString().startsWith("Extracting Data to SD-Card.\n"); i++) {
			Thread.sleep(10);
			Play.idle();
		}
		assertLoading("Extracting Data to SD-Card failed.");
		// After a failed unpack the GL view is never attached.
		assertEquals(0, ActivityPlay.layout.getChildCount());
	}

	private static void assertLoading(String message) {
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Only the start of the message is compared, so any text after it may vary.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(message));
	}
}
