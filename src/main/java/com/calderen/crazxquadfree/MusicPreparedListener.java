/*
 * Starts a prepared track once without looping, then sets bMpPrepared so pause, resume and volume
 * requests act on it.
 */
package com.calderen.crazxquadfree;

import android.media.MediaPlayer;

import static com.calderen.crazxquadfree.ActivityPlay.*;

class MusicPreparedListener implements  MediaPlayer.OnPreparedListener{
	public void onPrepared(MediaPlayer mp) {
		try {
			mp.setLooping(false);
			mp.start();
			bMpPrepared = true;
		}

		catch (Throwable t) {
		}
	}
}
