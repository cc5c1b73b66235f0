/*
 * Closes the plain message dialog when its ok button is pressed.
 */
package com.calderen.crazxquadfree;

import android.content.DialogInterface;

class SimpleDialogDismissListener implements DialogInterface.OnClickListener {
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
