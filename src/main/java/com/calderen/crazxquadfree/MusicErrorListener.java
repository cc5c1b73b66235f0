package com.calderen.crazxquadfree;

import android.media.MediaPlayer;

import static com.calderen.crazxquadfree.ActivityPlay.*;

class MusicErrorListener implements  MediaPlayer.OnErrorListener{
	public boolean onError (MediaPlayer mp, int what, int extra)
	{
		// Returning true marks the error handled, so the completion listener is not called for
		// this failure.
		bMpPrepared = false;
		if (mp != null)
		{
			// Stop throws in the error state; release runs anyway, and a new track takes a new player.
			try {
				mp.stop();
			}
			catch (Throwable t) {
			}
			mp.release();
			ActivityPlay.mp = null;
		}
		return true;
	}
}
