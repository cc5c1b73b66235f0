/*
 * Closes the billing failure dialog when its ok button is pressed.
 */
package com.calderen.crazxquadfree;

import android.content.DialogInterface;

class BillingDialogDismissListener implements DialogInterface.OnClickListener {
	
	public void onClick(DialogInterface dialog, int which) {

		dialog.dismiss();
	}
}
