/*
 * Drives ActivityPlay's touch, frame and accelerometer input and checks what reaches the engine by
 * reading its log file. engineCalls filters that log by engine method name, so each test compares
 * the argument strings of one method's calls. The log file can already hold earlier calls, so
 * tests count or keep what was logged before their own input.
 */
package com.calderen.crazxquadfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class InputTest {
	private static List<String> engineCalls(ActivityPlay activity, String name) throws Exception {
		List<String> calls = new ArrayList<>();
		// Keeps the text after the method name and its space: "AndroidTouch 0 0 10 20" yields "0 0
		// 10 20".
		for (String line : Play.engineLog(activity).split("\n"))
			if (line.startsWith(name + " "))
				calls.add(line.substring(name.length() + 1));
		return calls;
	}

	private static void touch(int action, float x, float y) {
		// Down time, event time and meta state are all 0; only the action and the one pointer's
		// position matter here.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		ActivityPlay.mGLView.onTouchEvent(event);
		// As the framework does once onTouchEvent returns: the next event may reuse it.
		event.recycle();
	}

	@Test
	public void touchesReachTheEngineAndMovesOnlyWhenMoved() throws Exception {
		ActivityPlay activity = Play.launch().get();
		// The GL thread waits until all four are sent.
		CountDownLatch sent = new CountDownLatch(1);
		// Queued before the touches, this blocks the GL thread so the renderer handles each event
		// only after touch has recycled it.
		ActivityPlay.mGLView.queueEvent(() -> {
			try {
				sent.await();
			} catch (InterruptedException e) {
			}
		});
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		touch(MotionEvent.ACTION_MOVE, 15, 25);
		touch(MotionEvent.ACTION_MOVE, 15, 25);
		touch(MotionEvent.ACTION_UP, 15, 25);
		// Releases the GL thread; the poll below waits up to 500 times 10 ms for three calls.
		sent.countDown();
		// The renderer gets them on the GL thread.
		for (int i = 0; i < 500 && engineCalls(activity, "AndroidTouch").size() < 3; i++)
			Thread.sleep(10);
		// Each line is action, pointer id, x, y: the down (0), one move (2) and the up (1); the
		// second move to the same point yields no call.
		assertEquals(Arrays.asList("0 0 10 20", "2 0 15 25", "1 0 15 25"),
				engineCalls(activity, "AndroidTouch"));
	}

	@Test
	public void framesReachTheEngineOnlyOnceTheSurfaceHasItsSize() throws Exception {
		ActivityPlay activity = Play.launch().get();
		MyRenderer renderer = Play.renderer(activity);
		String before = Play.engineLog(activity);
		// Called directly on the test thread before any resize, so this frame must add nothing to
		// the log.
		renderer.onDrawFrame(null);
		renderer.onSurfaceChanged(null, 800, 480);
		renderer.onDrawFrame(null);
		// Only the resize and the frame after it are logged.
		assertEquals(before + "AndroidResize 800 480\nAndroidRender\n", Play.engineLog(activity));
	}

	@Test
	public void accelerometerIsClampedAndRemappedPerRotationAndOrientation() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// rotation, orientation, then what the engine gets for (4.905, 0, 19.62) and (0, 4.905, 4.905)
		String[][] cases = { { "1", "land", "0.5 0 0", "-0.5 0 0.5" },
				{ "0", "land", "0 0 -0.5", "0.5 0 0.5" }, { "0", "port", "0 0 -0.5", "0.5 0 0.5" },
				{ "3", "port", "-0.5 0 -0", "0.5 0 -0.5" }, { "2", "land" } };
		for (String[] expected : cases) {
			// Orientation and rotation are set before launch, so the new activity starts under
			// them.
			RuntimeEnvironment.setQualifiers(expected[1]);
			shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Integer.parseInt(expected[0]));
			ActivityPlay activity = Play.launch().get();
			// The activities of earlier rows logged to the same file, so only calls after this
			// count.
			int before = engineCalls(activity, "AndroidAccelerometer").size();
			for (float[] values : new float[][] { { 4.905f, 0, 19.62f }, { 0, 4.905f, 4.905f } })
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
						.setSensor(accelerometer).setValues(values).build());
			List<String> calls = engineCalls(activity, "AndroidAccelerometer");
			// The expected lines follow the two settings in each row; the rotation 2 row lists
			// none, so neither reading may produce an AndroidAccelerometer call.
			assertEquals(Arrays.asList(expected).subList(2, expected.length),
					calls.subList(before, calls.size()));
			// Pausing removes this activity's sensor listener, so the next row's readings reach
			// only the next activity.
			activity.onPause();
		}
	}
}
