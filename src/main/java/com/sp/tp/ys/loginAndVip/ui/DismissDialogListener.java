/*
 * Shared, stateless dialog action that only dismisses the dialog it is attached to; UserActivity
 * uses it for the cancel button.
 */
package com.sp.tp.ys.loginAndVip.ui;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class DismissDialogListener implements QMUIDialogAction.ActionListener {

	public static final DismissDialogListener INSTANCE = new DismissDialogListener();

	@Override
	public final void onClick(QMUIDialog dialog, int i) {
        dialog.dismiss();
    }

}
