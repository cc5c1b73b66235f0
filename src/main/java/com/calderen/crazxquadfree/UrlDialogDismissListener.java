/*
 * Closes the dialog shown for MSG_SHOWDIALOGFROMURL when ok is pressed.
 */
package com.calderen.crazxquadfree;

import android.content.DialogInterface;

class  UrlDialogDismissListener implements DialogInterface.OnClickListener{
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

	}
}
