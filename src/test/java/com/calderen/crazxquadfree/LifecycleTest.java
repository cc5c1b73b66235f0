/*
 * Follows ActivityPlay through its lifecycle and checks the effects on dialogs, renderer, task,
 * billing binding, ad, keys, sounds, music and sensor. Each test launches through Play, drives
 * messages, key events or the activity controller, and then inspects Robolectric's shadows and the
 * engine log.
 */
package com.calderen.crazxquadfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;

import com.android.vending.billing.MarketBillingService;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
	@Test
	public void loadingEndsThenLeavingStopsRenderingAndUnbinds() throws Exception {
		// A registered market lets the activity bind, so the destroy below has a connection to
		// unbind.
		Play.registerMarket(new MarketBillingService());
		ActivityController<ActivityPlay> controller = Play.launch();
		ActivityPlay activity = controller.get();
		// Right after launch the latest dialog is the loading dialog.
		ShadowDialog loading = shadowOf(ShadowDialog.getLatestDialog());
		Play.send(ActivityPlay.MSG_INITDIALOG_END, null);
		assertTrue(loading.hasBeenDismissed());

		MyRenderer renderer = Play.renderer(activity);
		// Makes the renderer ready first, so the false below shows that finishing cleared it.
		renderer.onSurfaceChanged(null, 800, 480);
		// Sent to the second handler, unlike the messages Play.send posts to mHandler; the idle
		// then runs it.
		activity.mSecondHandler.sendEmptyMessage(ActivityPlay.MSG_PREPARETOFINISH);
		Play.idle();
		assertFalse(renderer.bReadyToRender);
		assertTrue(shadowOf(activity).isTaskMovedToBack());

		// Destroy must unbind the billing connection and hide the ad.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(activity.getApplication()).getUnboundServiceConnections()
				.contains(ActivityPlay.mBillingService));
		assertEquals(View.GONE, ActivityPlay.adView.getVisibility());
	}

	@Test
	public void menuReachesTheEngineAndBackMovesTheTaskBack() throws Exception {
		ActivityPlay activity = Play.launch().get();
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		// The menu key reaches the engine as 19 on both down and up and does not move the task
		// back; the back key does.
		assertTrue(Play.engineLog(activity).endsWith("AndroidGameKeyDown 19\nAndroidGameKeyUp 19\n"));
		assertFalse(shadowOf(activity).isTaskMovedToBack());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}

	@Test
	public void pauseStopsSoundsAndSensorAndResumePlaysOn() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// A 60000 ms track with a 100 ms preparation delay, so idling 100 ms below finishes
		// preparing and starts playback.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/track.ogg"),
				new ShadowMediaPlayer.MediaInfo(60000, 100));
		ActivityController<ActivityPlay> controller = Play.launch();
		ActivityPlay activity = controller.get();
		assertTrue(shadowOf(sensors).hasListener(activity));
		Play.send(ActivityPlay.MSG_PLAYMUSIC, Play.strings("music", "/music/track.ogg"));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		MediaPlayer player = ActivityPlay.mp;
		assertTrue(player.isPlaying());

		// Pause stops all engine sounds, pauses the player and removes the accelerometer listener;
		// resume restores both.
		controller.pause();
		assertTrue(Play.engineLog(activity).endsWith("AndroidStopAllWav\n"));
		assertFalse(player.isPlaying());
		assertFalse(shadowOf(sensors).hasListener(activity));
		controller.resume();
		assertTrue(player.isPlaying());
		assertTrue(shadowOf(sensors).hasListener(activity));
	}
}
