/*
 * Reports the end of a music track by storing -601 and then setting bBackFromMusicCompletion.
 */
package com.calderen.crazxquadfree;

import android.media.MediaPlayer;

import static com.calderen.crazxquadfree.ActivityPlay.*;

class MusicCompletionListener implements MediaPlayer.OnCompletionListener {
	public void onCompletion(MediaPlayer mp) {
		ValTriggerMusic =  -601;
		bBackFromMusicCompletion = true;
	}
}
