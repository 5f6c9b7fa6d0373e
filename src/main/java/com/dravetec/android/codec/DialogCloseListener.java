/*
 * Dialog button listener that only dismisses its dialog, whichever button index it receives.
 */
package com.dravetec.android.codec;

import android.content.DialogInterface;

final class DialogCloseListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
