/*
 * Gives the tests one way to start ActivityPlay, feed it engine messages, reach its renderer and
 * read the engine's log file. launch resets ActivityPlay's static state and waits for its start-up
 * to finish. send and idle run the queued main-looper work, so tests can assert straight after
 * them. registerMarket must come before launch for the activity's bind to reach the given binder.
 */
package com.calderen.crazxquadfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Plays the launcher's, the market's and the engine's parts for the tests and the start example. */
class Play {
	/** Registers a market for the billing bind intent, as the device would have one. */
	static void registerMarket(IBinder market) {
		// The intent matches the one BillingService.checkBillingSupported binds with, action plus
		// package, so that bind connects and onServiceConnected receives market.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE),
				new ComponentName(Consts.MARKET_PACKAGE, "MarketBillingService"), market);
	}

	/** Starts ActivityPlay as the launcher does and waits until the GL view is attached. */
	static ActivityController<ActivityPlay> launch() throws InterruptedException {
		// ActivityPlay's static fields outlive a test: start each as a new process would.
		ActivityPlay.mp = null;
		ActivityPlay.bMpPrepared = ActivityPlay.bBackFromStartURL = ActivityPlay.bBackFromMusicCompletion = false;
		ActivityPlay.bBackFromInAppPurchase = ActivityPlay.bBackFromAD = false;
		ActivityPlay.ValTrigger = ActivityPlay.ValTriggerMusic = ActivityPlay.ValTriggerInAppPurchase = ActivityPlay.ValTriggerAD = -1;
		// setup runs create, start, post-create and resume, then makes the activity visible.
		ActivityController<ActivityPlay> controller = Robolectric.buildActivity(ActivityPlay.class).setup();
		// While bWaitOnCreate stays true, polls up to 500 times 10 ms and idles the main looper
		// each time, so work posted by the start-up's background thread runs; after 5 s it returns
		// anyway.
		for (int i = 0; i < 500 && ActivityPlay.bWaitOnCreate; i++) {
			Thread.sleep(10);
			idle();
		}
		// One more idle runs whatever the last pass posted.
		idle();
		return controller;
	}

	/** The renderer that ActivityPlay's GL view draws with. */
	static MyRenderer renderer(ActivityPlay activity) throws Exception {
		// myRenderer is private in ActivityPlay, so it is read by reflection; renaming it there
		// makes this throw NoSuchFieldException.
		Field field = ActivityPlay.class.getDeclaredField("myRenderer");
		field.setAccessible(true);
		return (MyRenderer) field.get(activity);
	}

	/** A message's arguments, given as key, value, key, value... */
	static Bundle strings(String... keysAndValues) {
		Bundle data = new Bundle();
		// Arguments are read two at a time; an odd count throws ArrayIndexOutOfBoundsException on
		// the last key.
		for (int i = 0; i < keysAndValues.length; i += 2)
			data.putString(keysAndValues[i], keysAndValues[i + 1]);
		return data;
	}

	static void idle() {
		// Runs every task already due on the main looper without moving its clock on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends a message to ActivityPlay.mHandler as the engine does, and lets it run. */
	static void send(int what, Bundle data) {
		// obtain sets mHandler as the target, so sendToTarget queues the message there, and the
		// idle that follows runs it before send returns.
		Message msg = Message.obtain(ActivityPlay.mHandler, what);
		msg.setData(data);
		msg.sendToTarget();
		idle();
	}

	static String engineLog(ActivityPlay activity) throws Exception {
		File log = new File(activity.pathToDatas, "engine.log");
		// Gives an empty string while no log file exists.
		return log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
	}
}
