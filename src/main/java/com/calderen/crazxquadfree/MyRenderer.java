/*
 * Forwards the GL thread's surface, frame and touch callbacks to native engine methods, and paces
 * frames when ActivityPlay.FPS_60 is set.
 */
package com.calderen.crazxquadfree;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the surface size, the frames and the touches to the native engine. Rendering starts once
 * the surface has its size. The view renders only when dirty, so each frame asks for the next.
 */
public class MyRenderer implements GLSurfaceView.Renderer {
	/**
	 * Set true by onSurfaceChanged; while it is false onDrawFrame skips AndroidRender, so the
	 * engine never draws before it knows the surface size.
	 */
	public boolean bReadyToRender = false;
	/**
	 * Uptime at the end of the last paced frame; starting at 0 makes the first wait negative, so
	 * the first frame never sleeps.
	 */
	private long lastFrame = 0;

	public native void AndroidResize(int width, int height);

	public native void AndroidRender();

	public native void AndroidTouch(int action, int id, float x, float y);

	public MyRenderer(Context context) {
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		AndroidResize(width, height);
		bReadyToRender = true;
	}

	public void onDrawFrame(GL10 gl) {
		if (bReadyToRender)
			AndroidRender();
		if (ActivityPlay.FPS_60) {
			// At most 60 frames a second.
			long wait = lastFrame + 1000 / 60 - SystemClock.uptimeMillis();
			if (wait > 0)
				SystemClock.sleep(wait);
			// Taken after the sleep, so the next frame's 16 ms include its own render time.
			lastFrame = SystemClock.uptimeMillis();
		}
		ActivityPlay.mGLView.requestRender();
	}

	/**
	 * Runs on the GL thread. A move hands every pointer on, any other action the pointer it
	 * concerns.
	 */
	public void onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		boolean move = action == MotionEvent.ACTION_MOVE;
		// A non-move action, such as a second finger going down, carries the index of the pointer
		// it concerns; a move with two pointers sends indices 0 and 1.
		int first = move ? 0 : event.getActionIndex();
		int end = move ? event.getPointerCount() : first + 1;
		for (int index = first; index < end; ++index)
			AndroidTouch(action, event.getPointerId(index), event.getX(index),
					event.getY(index));
	}
}
