/*
 * Wraps one non-cancelable ProgressDialog. showDialog builds and shows a new dialog and keeps it
 * in a volatile field. closeDialog takes and clears that field and posts the dismiss to the main
 * looper.
 */
package com.rallevia.wifihotspot.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 等待对话框. closeDialog may be called from any thread: the dismiss runs on the main thread.
 */
public class WaitDialog {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile ProgressDialog dialog = null;

	public WaitDialog(Context context) {
		this.context = context;
	}

	public void showDialog(int resId) {
		showDialog(context.getResources().getString(resId));
	}

	public void showDialog(String message) {
		ProgressDialog waitDlg = new ProgressDialog(context);
		waitDlg.setMessage(message);
		waitDlg.setCancelable(false);
		waitDlg.show();
		// A second showDialog overwrites the field, so only the newest dialog is reached by
		// closeDialog.
		dialog = waitDlg;
	}

	public void closeDialog() {
		// Taking and clearing the field first makes a second close do nothing, and a dialog shown
		// afterwards is not dismissed by this post.
		final ProgressDialog shown = dialog;
		dialog = null;
		if (shown != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Skips a dialog that was already dismissed before the posted task ran.
					if (shown.isShowing()) {
						shown.dismiss();
					}
				}
			});
		}
	}
}
