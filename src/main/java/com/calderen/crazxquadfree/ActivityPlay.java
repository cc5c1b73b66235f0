/*
 * Hosts a native game, loaded from library "DG", inside an OpenGL surface and feeds it data paths,
 * keys, touches and accelerometer readings. onCreate builds a data path on external storage and
 * shows a loading dialog. When the DATAS folder is missing it unpacks the bundled zip on a
 * background task and adds the GL view only after that succeeds; it also starts the ad banner and
 * the billing service. Touches are copied and queued to the renderer on the GL thread, while
 * sensor readings are clamped, scaled to units of gravity and remapped for the display rotation
 * before reaching native code. Many fields are static so that ActivityPlayMessageHandler and the
 * music and purchase listeners share the media player, loading dialog, layout, banner, and result
 * codes with their flags.
 */
package com.calderen.crazxquadfree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.calderen.crazxquadfree.BillingService.RequestPurchase;
import com.calderen.crazxquadfree.BillingService.RestoreTransactions;
import com.calderen.crazxquadfree.Consts.PurchaseState;
import com.calderen.crazxquadfree.Consts.ResponseCode;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Listens to the accelerometer through SensorEventListener and to banner events through
 * AdListener; the ad callbacks only store a code in ValTriggerAD.
 */
@SuppressWarnings("deprecation")
public class ActivityPlay extends Activity implements SensorEventListener,
		AdListener {
	// Freemium control variables
	static boolean freemium_has_advertisement = true;
	private static boolean freemium_has_in_app_purchase = true;
	/**
	 * onCreate overwrites this with the current configuration orientation. onSensorChanged pairs
	 * it with rot to choose an axis mapping.
	 */
	private static int USE_SENSOR_GETORIENTATION = Configuration.ORIENTATION_LANDSCAPE; // = 2 (=
																						// Configuration.ORIENTATION_LANDSCAPE)
																						// or
																						// 1
																						// (=
																						// Configuration.ORIENTATION_PORTRAIT)
	// End of Freemium control variables

	private SensorManager sensorManager = null;
	/**
	 * Set in onCreate when any accelerometer is listed. onResume replaces it with
	 * registerListener's result, so a failed registration stops all later register and unregister
	 * attempts.
	 */
	boolean bHasAccel = false;
	public final static String TAG = "DGandroid";
	public int ot;	
	public String pathToDatas;
	public static Context stContext;
	/**
	 * Display rotation read once in onCreate. onSensorChanged only maps the values 0, 1 and 3.
	 */
	public int rot;
	/**
	 * Stays true until the GL view has been added to the layout, either directly in onCreate or
	 * after a successful unpack.
	 */
	public static Boolean bWaitOnCreate = true;
	/**
	 * The loading dialog. MSG_INITDIALOG_END dismisses it and sets it back to null.
	 */
	static ProgressDialog Dialog = null;
	boolean isMultiTouch = false;
	public static final boolean FPS_60 = true;
	static RelativeLayout layout;
	public static MyGLSurfaceView mGLView;
	/**
	 * Shared music player. bMpPrepared becomes true only in MusicPreparedListener after start;
	 * playing, stopping and errors clear it. Pause, resume and volume check it so they never touch
	 * a player that is still preparing.
	 */
	static MediaPlayer mp = null;
	static Boolean bMpPrepared = false;

	private static final boolean NO_USE_SENSOR = false;
	
	/**
	 * Values of Message.what. ActivityPlayMessageHandler switches on these, and mSecondHandler
	 * handles MSG_PREPARETOFINISH.
	 */
	public static final int MSG_PLAYMUSIC = 1;
	public static final int MSG_SHOWSIMPLEDIALOG = 2;
	public static final int MSG_SHOWDIALOGFROMURL = 3;
	public static final int MSG_DELETEFILE = 4;
	public static final int MSG_OPENURL = 5;
	public static final int MSG_STARTURL = 6;
	public static final int MSG_INITAD = 7;
	public static final int MSG_FREEAD = 8;
	public static final int MSG_STARTVIDEO = 9;
	public static final int MSG_STOPVIDEO = 10;
	public static final int MSG_SETMUSICVOLUME = 11;
	public static final int MSG_STOPMUSIC = 12;
	public static final int MSG_PREPARETOFINISH = 13;
	public static final int MSG_REQUESTPURCHASEPRODUCTDATA = 14;
	public static final int MSG_REQUESTPURCHASEPAYMENT = 15;
	public static final int MSG_INITDIALOG_END = 16;

	/**
	 * Each flag is paired with a ValTrigger value below. The writer stores the value first and
	 * then sets the flag.
	 */
	static Boolean bBackFromStartURL = false;
	static Boolean bBackFromMusicCompletion = false;
	static Boolean bBackFromInAppPurchase = false;
	static Boolean bBackFromAD = false;
	public static int ValTrigger = -1;
	public static int ValTriggerMusic = -1;
	public static int ValTriggerInAppPurchase = -1;
	public static int ValTriggerAD = -1;

	/**
	 * bAutoAd becomes false only when the banner was created and loaded in onCreate without
	 * throwing. MSG_INITAD and MSG_FREEAD act only in that case.
	 */
	static AdView adView = null;
	static RelativeLayout.LayoutParams adsParams;
	static boolean bAutoAd = true;
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

	// In-App Purchase Properties //
	private Handler minappHandler;
	public static BillingService mBillingService;

	/**
	 * Preference key that records one successful restore, so restoreTransactions is requested only
	 * until it succeeds once.
	 */
	private static final String DB_INITIALIZED = "db_initialized";

	private PurchaseObserver mActivityPlayPurchaseObserver;

	/**
	 * Static so that code holding no activity reference can post MSG_ messages.
	 */
	public static final Handler mHandler = new ActivityPlayMessageHandler();

	/**
	 * Turns off rendering before moving the task to the back, so the activity is hidden rather
	 * than finished.
	 */
	public Handler mSecondHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PREPARETOFINISH:
				try {
					if ((myRenderer != null)
							&& (myRenderer.bReadyToRender == true))
						myRenderer.bReadyToRender = false;
				} catch (Throwable e) {
				}
				moveTaskToBack(true);
				break;
			}
		}
	};

	public native void AndroidSetPath(String a, String b);

	public native void AndroidGameKeyDown(int keyCode);

	public native void AndroidGameKeyUp(int keyCode);

	public native void AndroidUninit();

	public native void AndroidAccelerometer(float x, float y, float z);

	public native static void AndroidStopAllWav();

	static {
		// Runs when the class is initialised, so the native methods above are bound before any of
		// them can be called.
		System.loadLibrary("DG");
	}

	/**
	 * Concatenates lines without their line breaks, so a reply such as "42\n" becomes "42" and
	 * Integer.valueOf can parse it. A read error returns whatever was read before it.
	 */
	static String inputStreamToString(final InputStream is) {
		final BufferedReader reader = new BufferedReader(
				new InputStreamReader(is));
		String line = "";
		String result = "";
		try {
			while ((line = reader.readLine()) != null) {
				result += line;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Throwable e) {
		}

		return result;
	}

	/**
	 * Stops every native sound, but pauses music only when it is prepared and playing.
	 */
	static void pauseGame() {
		// Pause all sounds
		try {
			AndroidStopAllWav();
			if(mp != null)
			{
				if (bMpPrepared && mp.isPlaying()) {
					mp.pause();
				}				
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Asks billing to restore past purchases on every supported start until
	 * onRestoreTransactionsResponse has stored DB_INITIALIZED.
	 */
	private void restoreDatabase() {
		try {
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			boolean initialized = settings.getBoolean(DB_INITIALIZED, false);
			if (!initialized) {
				mBillingService.restoreTransactions();			
			}
		} catch (Throwable t) {
		}
	}

	static void resumeGame() {
		// Resume all sounds
		try {
			if(mp != null)
			{			
				if (bMpPrepared && !mp.isPlaying()) {
					mp.start();
				}				
			}
		} catch (Throwable t) {
		}

	}

	/**
	 * Creates the renderer into the outer myRenderer field, chooses an EGL config and draws only
	 * on demand. It remembers each pointer's last position so moves without a change are dropped.
	 */
	class MyGLSurfaceView extends GLSurfaceView {
		MyRenderer mRenderer;

		public int[] touchX;
		public int[] touchY;
		public static final int NB_ID_TOUCH_MAX = 512;

		public MyGLSurfaceView(Activity context) {

			super(context);

			myRenderer = new MyRenderer(context);
			this.setEGLConfigChooser(new GLSurfaceView.EGLConfigChooser() {

				// Prefers the larger depth size, then the larger red size, and keeps configA on a
				// full tie. Example: A has depth 16 and red 5, B has depth 16 and red 8, so B
				// wins. The winner's red size is stored in valred.
				private EGLConfig better(EGLConfig configA, EGLConfig configB,
						EGL10 egl, EGLDisplay display) {
					if (configA == null)
						return configB;
					int[] value = new int[1];
					egl.eglGetConfigAttrib(display, configA,
							EGL10.EGL_DEPTH_SIZE, value);
					int dA = value[0];
					egl.eglGetConfigAttrib(display, configB,
							EGL10.EGL_DEPTH_SIZE, value);
					int dB = value[0];
					EGLConfig best;
					if (dA > dB)
						best = configA;
					else if (dA < dB)
						best = configB;
					else {
						egl.eglGetConfigAttrib(display, configA,
								EGL10.EGL_RED_SIZE, value);
						int rA = value[0];
						egl.eglGetConfigAttrib(display, configB,
								EGL10.EGL_RED_SIZE, value);
						int rB = value[0];
						if (rA < rB)
							best = configB;
						else
							best = configA;
					}
					egl.eglGetConfigAttrib(display, best, EGL10.EGL_RED_SIZE,
							value);
					valred = value[0];
					return best;
				}

				// Queries the config count, fetches that many configs, then folds them through
				// better(). The first step, better(null, c0), returns c0; with zero configs the
				// result is null.
				public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
					int[] num_config = new int[1];
					egl.eglGetConfigs(display, null, 0, num_config);
					int numConfigs = num_config[0];
					EGLConfig[] configs = new EGLConfig[numConfigs];
					egl.eglGetConfigs(display, configs, numConfigs, num_config);
					EGLConfig best = null;
					for (int i = 0; i < numConfigs; i++) {
						best = better(best, configs[i], egl, display);
					}
					return best;
				}
			});
			// A valred of 5 selects RGB_565 for the surface holder; any other value selects
			// RGBA_8888.
			switch (valred) {
			case 5:// RGB565
				this.getHolder().setFormat(PixelFormat.RGB_565);
				break;
			default:
				this.getHolder().setFormat(PixelFormat.RGBA_8888);
				break;
			}

			// Filling with -1 makes the first move reported for any pointer id count as a change.
			touchX = new int[NB_ID_TOUCH_MAX];
			touchY = new int[NB_ID_TOUCH_MAX];
			for (int i = 0; i < NB_ID_TOUCH_MAX; ++i) {
				touchX[i] = -1;
				touchY[i] = -1;
			}
			setRenderer(myRenderer);
			// With this mode the GL thread draws only when requestRender is called or the surface
			// changes.
			setRenderMode(RENDERMODE_WHEN_DIRTY);
		}

		public int valred = 8;

		@Override
		public boolean onTouchEvent(final MotionEvent event) {
			// MotionEvent reports input details from the touch screen
			// and other input controls. In this case, you are only
			// interested in events where the touch position changed.

			int index = -1;
			int x = -1;
			int y = -1;
			boolean bSleep;
			boolean bNeedToDisplay = false;

			bSleep = false;

			// ACTION_MASK strips the pointer index bits, so down and up events of any finger reach
			// these cases. Every down, up, cancel and pointer change is forwarded with a 100 ms
			// pause; a move is forwarded, without a pause, only when some pointer's integer
			// position changed.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// Touch down of ANY finger
			case MotionEvent.ACTION_DOWN:
				bNeedToDisplay = true;
				bSleep = true;
				break;

			// Touch up of ANY finger
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				bNeedToDisplay = true;
				bSleep = true;
				break;

			// Touch down of 2nd,3rd finger
			case MotionEvent.ACTION_POINTER_DOWN:
				bNeedToDisplay = true;
				bSleep = true;
				break;

			// Move of any finger
			case MotionEvent.ACTION_MOVE:
				// test if position is really changed
				for (index = 0; index < event.getPointerCount(); ++index) {
					final int id = event.getPointerId(index);
					x = (int) event.getX(index);
					y = (int) event.getY(index);
					int real_id = id;
					// id need to be < as NB_ID_TOUCH_MAX
					if (real_id >= NB_ID_TOUCH_MAX)
						real_id = (NB_ID_TOUCH_MAX - 1);
					if ((x != touchX[real_id]) || (y != touchY[real_id])) {
						touchX[real_id] = x;
						touchY[real_id] = y;
						bNeedToDisplay = true;
					}
				}
				break;

			default:
				break;
			}
			if (bNeedToDisplay == true) {
				// The framework recycles the event once this returns: the GL thread gets a copy.
				final MotionEvent copy = MotionEvent.obtain(event);

				// Moves are queued without blocking. Downs and ups are queued and then block the
				// UI thread for 100 ms, which delays the touch events that follow.
				if (bSleep == false)
					queueEvent(new Runnable() {
						public void run() {
							myRenderer.onTouchEvent(copy);

						}
					});
				else {
					try {
						queueEvent(new Runnable() {
							public void run() {
								myRenderer.onTouchEvent(copy);
							}
						});
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Returning true consumes every touch sequence, so this view keeps receiving its moves
			// and ups.
			return true;
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			super.surfaceDestroyed(holder);

		}

		/**
		 * Skipping GLSurfaceView's own pause keeps the rendering thread running while the activity
		 * is paused.
		 */
		public void onPause() {
			// Leaves the GL thread running
			return;
		}

		public void onResume() {
			// Leaves the GL thread running
			return;
		}

	}

	/**
	 * Assigned by the MyGLSurfaceView constructor, so it is non-null only once mGLView has been
	 * built in onCreate.
	 */
	private MyRenderer myRenderer;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * rot and USE_SENSOR_GETORIENTATION are not refreshed here; they keep the values read in
	 * onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.play);

		// Stored statically so the message handler can build dialogs and start activities with it.
		stContext = this;

		bWaitOnCreate = true;
		Dialog = null;
		layout = findViewById(R.id.mainLayout);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		String packageName = getPackageName();

		// Used when the package info lookup fails.
		String versionName = "1.0";

		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

		} catch (PackageManager.NameNotFoundException e1) {
		} catch (Throwable t) {
		}

		// Resolves to externalStorage/Android/data/<package>/<app name>/<versionName>/files.
		// Because the version name is part of the path, a new version name leads to a fresh
		// unpack, for example ".../1.0/files" with the fallback.
		pathToDatas = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "Android" + File.separator + "data"
				+ File.separator + packageName + File.separator
				+ getString(R.string.app_name) 
				+ File.separator + versionName
				+ File.separator + "files").getAbsolutePath();


		// The presence of DATAS marks a completed unpack; when it is missing, UnpackTask runs.
		File f = new File(pathToDatas + File.separator + "DATAS");

		// Set GL Context
		mGLView = new MyGLSurfaceView(this);
		// The constructor on the previous line set myRenderer, so it is non-null here.
		myRenderer.bReadyToRender = false;

		// Show 'Loading' box.
		Dialog = new ProgressDialog(this);
		// The loading dialog stays up until MSG_INITDIALOG_END dismisses it. A first run shows
		// UnpackTask's message in it while the data is unpacked.
		try {
			Dialog.setMessage("Loading.\nPlease wait ...");
			Dialog.show();
		} catch (Throwable t) {
		}

		// On a first run the GL view is added only by onPostExecute after a successful unpack, so
		// the screen keeps the dialog until then.
		if (!f.exists()) {
			new UnpackTask().execute(pathToDatas);
			// unzip datas
		} else {
			layout.addView(mGLView);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			bWaitOnCreate = false;
		}

		if (freemium_has_advertisement) {
			try {

				// Init ad

				adView = new AdView(this, AdSize.BANNER,
						"YOUR_ADMOB_PUBLISHER_ID");
				adView.setAdListener(this);
				adView.loadAd(new AdRequest());
				bAutoAd = false;
			} catch (Throwable t) {
			}
		}

		// Send path to native
		try {

			// Both paths end with a separator: the first names the DATAS folder, the second the
			// data root.
			AndroidSetPath(pathToDatas + File.separator + "DATAS"
					+ File.separator, pathToDatas + File.separator);

			// Check for an accelerometer
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			bHasAccel = sensorManager
					.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0;

		} catch (Throwable t) {
		}
		// The observer is registered before checkBillingSupported, so onBillingSupported reaches
		// it and can start restoreDatabase.
		if (freemium_has_in_app_purchase) {
			// Manage in-app purchase
			try {

				minappHandler = new Handler();
				mActivityPlayPurchaseObserver = new ActivityPlayPurchaseObserver(
						minappHandler);
				mBillingService = new BillingService();
				mBillingService.setContext(this);

				ResponseHandler.register(mActivityPlayPurchaseObserver);
				mBillingService.checkBillingSupported();
			} catch (Throwable t) {
			}

		}
		// Copies the configuration orientation into the static that onSensorChanged compares.
		ot = this.getResources().getConfiguration().orientation;
		USE_SENSOR_GETORIENTATION = ot;

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		rot = display.getOrientation();
	}

	/**
	 * Unpacks the bundled zip under pathToDatas. Entries are written in archive order, so a file
	 * entry listed before its directory fails. A failure removes DATAS, so the next launch unpacks
	 * again, and the game does not start.
	 */
	private class UnpackTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(final String... args) {
			ZipInputStream zip = null;
			BufferedOutputStream bos = null;
			try {
				Resources resources = getResources();
				zip = new ZipInputStream(
						resources.openRawResource(R.raw.datas_zip));

				// Each entry is written to pathToDatas plus its name. Existing files are deleted
				// first, directory entries are created with mkdirs, and file entries are copied in
				// 2048-byte chunks.
				ZipEntry current = zip.getNextEntry();
				while (current != null) {
					String l_name = pathToDatas + File.separator
							+ current.getName();
					File l_file = new File(l_name);
					if (l_file.exists())
						l_file.delete();

					if (!current.isDirectory()) {

						FileOutputStream fos = new FileOutputStream(l_name);
						bos = new BufferedOutputStream(
								fos, 2048);
						int b;
						byte data[] = new byte[2048];
						// read returns -1 at the end of the current entry, not the whole archive,
						// so each entry is copied separately.
						while ((b = zip.read(data, 0, 2048)) != -1) {
							bos.write(data, 0, b);
						}
						bos.flush();
						bos.close();
					} else {
						l_file.mkdirs();
					}
					zip.closeEntry();
					current = zip.getNextEntry();
				}
				zip.close();
			} catch (IOException e) {
				e.printStackTrace();
				// bos or zip may still be null when the failure happened before they were opened;
				// the Throwable catches absorb that.
				try {
					bos.close();
				} catch (Throwable t) {
				}
				try {
					zip.close();
				} catch (Throwable t) {
				}
				deleteAll(new File(pathToDatas + File.separator + "DATAS"));
				return 0;
			}
			return 1;
		}

		/**
		 * Deletes children first, because File.delete fails on a non-empty directory.
		 */
		private void deleteAll(File file) {
			File[] children = file.listFiles();
			if (children != null)
				for (File child : children)
					deleteAll(child);
			file.delete();
		}

		@Override
		protected void onPostExecute(final Integer result) {
			// On failure only the dialog text changes, and the GL view is never added.
			if (result != 1) {
				Dialog.setMessage("Extracting Data to SD-Card failed.");
				return;
			}
			layout.addView(mGLView);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			bWaitOnCreate = false;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, replacing the "Loading" text.
			try {
				Dialog.setMessage("Extracting Data to SD-Card.\nPlease wait ...");
				Dialog.show();
			} catch (Throwable t) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (freemium_has_in_app_purchase) {
			// Unbinding and destroying the banner share one try block, so a throw in unbind skips
			// adView.destroy.
			try {
				if (mBillingService != null)
					mBillingService.unbind();
				adView.destroy();
			} catch (Throwable t) {
			}
		}
		super.onDestroy();
	}

	@Override
	public void onDismissScreen(Ad arg0) {

	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
		// MSG_INITAD sets bBackFromAD once either ad callback has replaced the initial -1.
		ValTriggerAD = -200000;
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent msg) {
		try {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				AndroidGameKeyDown(19); // KEY_MENU
			}

			// Back sends the whole task to the background and keeps the activity alive.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				moveTaskToBack(true);
			}
		} catch (Throwable t) {
		}
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public boolean onKeyUp(final int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			try {
				AndroidGameKeyUp(19); // KEY_MENU
			} catch (Throwable t) {
			}
		}
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public void onLeaveApplication(Ad arg0) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (mGLView != null)
				mGLView.onPause();
			// Only unregisters when a registration succeeded, because onResume stored the result
			// of registerListener in bHasAccel.
			if (sensorManager != null && bHasAccel) {
				sensorManager.unregisterListener(this,
						sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
			}

			pauseGame();

		} catch (Throwable t) {
		}

	}

	@Override
	public void onPresentScreen(Ad arg0) {

	}

	@Override
	public void onReceiveAd(Ad arg0) {
		ValTriggerAD = -100000;
	}

	

	@Override
	protected void onResume() {
		super.onResume();

		try {
			if (mGLView != null)
				mGLView.onResume();
			if (sensorManager != null && bHasAccel) {
				// Registers at game rate. A false result disables the accelerometer for the rest
				// of this activity's life.
				bHasAccel = sensorManager.registerListener(this, sensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_GAME);
			}


			resumeGame();

			// Requests a fresh ad on every resume when ads are enabled.
			if (freemium_has_advertisement) {
				adView.loadAd(new AdRequest());
			}
		} catch (Throwable t) {
		}

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			final float f9MnS2 = 9.8100f;
			float x1 = event.values[0];
			float y1 = event.values[1];
			float z1 = event.values[2];
			// Clamps each axis to at most 9.81 by writing into event.values; there is no lower
			// bound. Example with rot 0, landscape and values (4.905, 0, 8.0): y1 = 0 triggers the
			// fallback (8.0 - 9.81) / 9.81 ≈ -0.18, and z1 = -4.905 / 9.81 = -0.5, so native code
			// gets (-0.18, 0, -0.5).
			if ((x1 > f9MnS2))
				event.values[0] = f9MnS2;
			if ((y1 > f9MnS2))
				event.values[1] = f9MnS2;
			if ((z1 > f9MnS2))
				event.values[2] = f9MnS2;

			// Any rotation and orientation pair not matched by these branches, such as rot 2,
			// sends nothing to native code.
			if ((rot == 1)&& 
					(USE_SENSOR_GETORIENTATION == Configuration.ORIENTATION_LANDSCAPE))
			{
				// When an axis reads exactly zero, the value is derived from the z reading's
				// distance to 9.81 instead.
				x1 = event.values[1] / f9MnS2;
				if (event.values[1] == 0)
					x1 = (event.values[2] - f9MnS2) / f9MnS2;
				y1 = 0;
				z1 = -event.values[0] / f9MnS2;
				if (event.values[0] == 0)
					z1 = (f9MnS2 - event.values[2])	/ f9MnS2;

				if (!NO_USE_SENSOR)
					AndroidAccelerometer(-z1, y1, x1);

			}
			else if ((rot == 0) && 
					(USE_SENSOR_GETORIENTATION == Configuration.ORIENTATION_LANDSCAPE))
			{
				y1 = event.values[1] / f9MnS2;
				if (event.values[1] == 0)
					y1 = (event.values[2] - f9MnS2) / f9MnS2;
				x1 = 0;
				z1 = -event.values[0] / f9MnS2;
				if (event.values[0] == 0)
					z1 = (f9MnS2 - event.values[2]) / f9MnS2;

				if (!NO_USE_SENSOR)
					AndroidAccelerometer(y1, x1, z1);

			}
			else if ((rot == 0) 
					&& (USE_SENSOR_GETORIENTATION == Configuration.ORIENTATION_PORTRAIT))
			{
				y1 = event.values[1] / f9MnS2;
				if (event.values[1] == 0)
					y1 = (event.values[2] - f9MnS2) / f9MnS2;
				x1 = 0;
				z1 = -event.values[0] / f9MnS2;
				if (event.values[0] == 0)
					z1 = (f9MnS2 - event.values[2]) / f9MnS2;
				if (!NO_USE_SENSOR)
					AndroidAccelerometer(y1, x1, z1);
			}
			else
			if ((rot == 3) 
					&& (USE_SENSOR_GETORIENTATION == Configuration.ORIENTATION_PORTRAIT)) {
				// In this case x comes from the negated first axis and z from the second, and z is
				// negated again in the call.
				x1 = -event.values[0] / f9MnS2;
				if (event.values[0] == 0)
					x1 = (f9MnS2 - event.values[2]) / f9MnS2;
				y1 = 0;
				z1 = event.values[1] / f9MnS2;
				if (event.values[1] == 0)
					z1 = (event.values[2] - f9MnS2) / f9MnS2;
				if (!NO_USE_SENSOR)
					AndroidAccelerometer(x1, y1, -z1);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (freemium_has_in_app_purchase) {
			// Manage in app purchase
			try {
				// Re-registers the observer that onStop removes, so purchase callbacks arrive only
				// while the activity is started.
				ResponseHandler.register(mActivityPlayPurchaseObserver);

			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Called when the activity is no longer visible to the user, because
	 * another activity has been resumed and is covering this one. This may
	 * happen either because a new activity is being started, an existing one is
	 * being brought in front of this one, or this one is being destroyed.
	 */
	@Override
	protected void onStop() {
		if (freemium_has_in_app_purchase) {
			// manage in app purchase
			try {
				if (mActivityPlayPurchaseObserver != null) {
					ResponseHandler
							.unregister(mActivityPlayPurchaseObserver);
				}
			} catch (Throwable t) {
			}
		}

		super.onStop();
	}

	// Gives handlers for in-App payment
	private class ActivityPlayPurchaseObserver extends PurchaseObserver {
		public ActivityPlayPurchaseObserver(Handler handler) {
			// The handler passed in was created on the UI thread in onCreate.
			super(ActivityPlay.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			// Restoring is attempted only when billing reports support.
			if (supported) {
				try {				
					restoreDatabase();
				}
				catch (Throwable t) {
				}
			}
		}
	
		@Override
		public void onPurchaseStateChange(PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			try {
				if (purchaseState == PurchaseState.PURCHASED) {
				}
			}
			catch (Throwable t) {
			}
		}

		@Override
		public void onRequestPurchaseResponse(RequestPurchase request,
				ResponseCode responseCode) {
			try {	
				ValTriggerInAppPurchase = -153; // purchase error
				// Every switch branch stores its code before setting bBackFromInAppPurchase, which
				// then signals a finished request.
				switch (responseCode) {
				case RESULT_OK:
					ValTriggerInAppPurchase = -151; // purchase OK
					bBackFromInAppPurchase = true;
					break;
	
				case RESULT_USER_CANCELED:
					ValTriggerInAppPurchase = -154; // purchase canceled by the user
					bBackFromInAppPurchase = true;
					break;
	
				default:
					ValTriggerInAppPurchase = -153; // Billing error occurred
					bBackFromInAppPurchase = true;
					break;
				}
				bBackFromInAppPurchase = true;
			} 
			catch (Throwable t) {
			}
		}

		@Override
		public void onRestoreTransactionsResponse(RestoreTransactions request,
				ResponseCode responseCode) {
			try {
				// Only RESULT_OK stores the flag; any other response leaves it false, so the next
				// supported start restores again.
				if (responseCode == ResponseCode.RESULT_OK) {
					SharedPreferences.Editor edit = getPreferences(
							MODE_PRIVATE).edit();
					edit.putBoolean(DB_INITIALIZED, true);
					edit.commit();
				}
			}
			catch (Throwable t) {
			}
		}

	}
}
