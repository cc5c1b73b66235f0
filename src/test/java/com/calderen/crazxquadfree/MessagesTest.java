/*
 * Sends the engine's messages to ActivityPlay.mHandler through Play.send and checks each effect:
 * music playback and its end report, dialogs, file deletion, opening and fetching URLs, and ad
 * placement. Play.send idles the main looper, so effects that do not wait on time are checked
 * right after it. Timed effects, such as media preparation and a track's end, need idleFor to move
 * the looper clock on. Play.launch resets ActivityPlay's static result fields, which these tests
 * read.
 */
package com.calderen.crazxquadfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private static void play(String track) {
		// Every track gets a 1000 ms duration and a 100 ms preparation delay, so idling 100 ms
		// finishes preparing and 1000 ms more reaches its end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track),
				new ShadowMediaPlayer.MediaInfo(1000, 100));
		Play.send(ActivityPlay.MSG_PLAYMUSIC, Play.strings("music", track));
	}

	private static void idleFor(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	@Test
	public void musicPlaysTracksOnOnePlayerAndReportsTheirEnd() throws Exception {
		Play.launch();
		play("/music/one.ogg");
		// This player is stopped while still preparing.
		MediaPlayer preparing = ActivityPlay.mp;
		Play.send(ActivityPlay.MSG_STOPMUSIC, null);
		// Stopping drops the static player at once; the 100 ms idle then shows it was released,
		// with state END.
		assertNull(ActivityPlay.mp);
		idleFor(100);
		assertEquals(State.END, shadowOf(preparing).getState());
		play("/music/one.ogg");
		MediaPlayer player = ActivityPlay.mp;
		idleFor(100);
		assertTrue(player.isPlaying());
		play("/music/two.ogg");
		// A second track reuses the playing player instead of creating another.
		assertSame(player, ActivityPlay.mp);
		idleFor(100);
		// After its own 100 ms preparation, the player holds and plays the second track.
		assertEquals(DataSource.toDataSource("/music/two.ogg"), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());

		Bundle volume = new Bundle();
		volume.putFloat("vol", 0.25f);
		// The vol float sets the player volume, checked here on the left channel as 0.25.
		Play.send(ActivityPlay.MSG_SETMUSICVOLUME, volume);
		assertEquals(0.25f, shadowOf(player).getLeftVolume(), 0);
		// 1000 ms is the track's whole duration, so it completes and the engine is told through
		// ValTriggerMusic -601 and the completion flag.
		idleFor(1000);
		assertEquals(-601, ActivityPlay.ValTriggerMusic);
		assertTrue(ActivityPlay.bBackFromMusicCompletion);
		// Stopping after completion also releases the player.
		Play.send(ActivityPlay.MSG_STOPMUSIC, null);
		assertNull(ActivityPlay.mp);
		assertEquals(State.END, shadowOf(player).getState());
	}

	@Test
	public void dialogsShowTitleAndMessageAndOkClosesThem() throws Exception {
		Play.launch();
		// Both dialog messages read the same title and message keys, and each dialog closes on its
		// positive button.
		for (int what : new int[] { ActivityPlay.MSG_SHOWSIMPLEDIALOG, ActivityPlay.MSG_SHOWDIALOGFROMURL }) {
			Play.send(what, Play.strings("title", "News " + what, "message", "Level " + what));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("News " + what, shadowOf(dialog).getTitle().toString());
			assertEquals("Level " + what, shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Play.idle();
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void deleteFileAndOpenUrl() throws Exception {
		ActivityPlay activity = Play.launch().get();
		// A file inside the data folder, removed by a message that carries its full path.
		File save = new File(activity.pathToDatas, "save.dat");
		assertTrue(save.createNewFile());
		Play.send(ActivityPlay.MSG_DELETEFILE, Play.strings("filename", save.getPath()));
		assertFalse(save.exists());

		// Opening a URL starts a VIEW activity for it.
		Play.send(ActivityPlay.MSG_OPENURL, Play.strings("URLToOpen", "http://localhost/news"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost/news", intent.getDataString());
	}

	private static int startUrl(String url) {
		Bundle data = Play.strings("URLToStart", url);
		// timeout is read as a float.
		data.putFloat("timeout", 2);
		// Cleared so the assertion proves this send answered the engine.
		ActivityPlay.bBackFromStartURL = false;
		Play.send(ActivityPlay.MSG_STARTURL, data);
		assertTrue(ActivityPlay.bBackFromStartURL);
		return ActivityPlay.ValTrigger;
	}

	@Test
	public void startUrlReadsABareIntegerElseMinus404() throws Exception {
		Play.launch();
		// Port 0 picks a free port; /score returns "12" with a trailing newline and any other path
		// returns the text "none".
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = (exchange.getRequestURI().getPath().equals("/score") ? "12\n" : "none").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// The newline after 12 is accepted; a body that is not an integer gives -404.
			assertEquals(12, startUrl(base + "/score"));
			assertEquals(-404, startUrl(base + "/text"));
		} finally {
			server.stop(0);
		}
		// After the server stops the connection fails, which also gives -404.
		assertEquals(-404, startUrl(base + "/score"));
	}

	@Test
	public void adIsPlacedAtBottomOrTopAndFreed() throws Exception {
		Play.launch();
		// Placed, freed, then placed again elsewhere.
		for (int bottom : new int[] { 1, 0 }) {
			Bundle place = new Bundle();
			place.putInt("bBottom", bottom);
			// Cleared so the assertion shows this send answered the engine.
			ActivityPlay.bBackFromAD = false;
			Play.send(ActivityPlay.MSG_INITAD, place);
			assertTrue(ActivityPlay.bBackFromAD);
			// Each pass checks that the ad sits in the main layout and shows, so the second pass
			// proves that a freed ad can be placed again, this time at the top.
			assertSame(ActivityPlay.layout, ActivityPlay.adView.getParent());
			assertEquals(View.VISIBLE, ActivityPlay.adView.getVisibility());
			int[] rules = ((RelativeLayout.LayoutParams) ActivityPlay.adView.getLayoutParams()).getRules();
			// getRules holds a nonzero value for each rule that is set: bBottom 1 aligns to the
			// parent's bottom only, and 0 to its top only.
			assertEquals(bottom == 1, rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
			assertEquals(bottom == 0, rules[RelativeLayout.ALIGN_PARENT_TOP] != 0);
			// Freeing leaves the ad GONE.
			Play.send(ActivityPlay.MSG_FREEAD, null);
			assertEquals(View.GONE, ActivityPlay.adView.getVisibility());
		}
	}
}
