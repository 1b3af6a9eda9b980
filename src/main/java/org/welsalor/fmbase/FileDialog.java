/*
 * Builds and shows alert dialogs from resource ids through MyAlertDialog.MyBuilder. DialogButton
 * pairs a label resource id with a click listener. The public showMsg methods choose which
 * positive, neutral and negative slots to fill and all delegate to showMsgInternal, which shows
 * the dialog and returns the builder.
 */
package org.welsalor.fmbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import org.welsalor.base.alert.MyAlertDialog;

public class FileDialog {
	private static final String TAG = "FileDialog";
	private static DisplayMetrics sdisplayMetric = null;
	private static Activity sActivity = null;
	public static final int INVALID_RID = 0;

	/**
	 * Pairs a button label resource id with its listener, both fixed at construction. With a null
	 * listener, clicking the button just closes the dialog.
	 */
	public static class DialogButton {
		private static final String TAG = "DialogButton";
		private int miRid = FileDialog.INVALID_RID;
		private DialogInterface.OnClickListener mcListener = null;

		public DialogButton(int iRid, DialogInterface.OnClickListener listener) {
			this.miRid = iRid;
			this.mcListener = listener;
		}

		public int getRid() {
			return this.miRid;
		}

		public DialogInterface.OnClickListener getListener() {
			return this.mcListener;
		}
	}

	/**
	 * Shared default buttons with null listeners, so they only close the dialog.
	 */
	public static final DialogButton DEFAULT_BUTTON_OK = new DialogButton(R.string.dlg_btn_ok, null);
	public static final DialogButton DEFAULT_BUTTON_CANCEL = new DialogButton(R.string.dlg_btn_cancel, null);

	/**
	 * Returns null and shows nothing when context is null. Ids of 0 or less, such as INVALID_RID,
	 * are skipped, as are a null view or button. For example, showMsgWithOneButton(ctx, 0, msgId,
	 * DEFAULT_BUTTON_OK) gives a dialog with no title, the message and an OK button.
	 */
	private static Builder showMsgInternal(Context context, int titleResourceId, int messageResourceId, View view, DialogButton dbp, DialogButton dbm, DialogButton dbn) {
		AlertDialog.Builder mcMessage = null;

		if (context == null) {
			Log.e(TAG, "context is null in showMsg");
		} else {
			mcMessage = new MyAlertDialog.MyBuilder(context);
			if (titleResourceId > 0) {
				mcMessage = mcMessage.setTitle(titleResourceId);
			}

			if (messageResourceId > 0) {
				mcMessage = mcMessage.setMessage(messageResourceId);
			}

			if (view != null) {
				mcMessage = mcMessage.setView(view);
			}

			if (dbp != null) {
				mcMessage = mcMessage.setPositiveButton(dbp.getRid(), dbp.getListener());
			}

			if (dbm != null) {
				mcMessage = mcMessage.setNeutralButton(dbm.getRid(), dbm.getListener());
			}

			if (dbn != null) {
				mcMessage = mcMessage.setNegativeButton(dbn.getRid(), dbn.getListener());
			}
			// show() builds and displays the dialog at once. Callers get the builder back, not the
			// dialog.
			mcMessage.show();
		}

		return mcMessage;
	}

	public static Builder showMsgWithTwoButton(Context context, int titleResourceId, int messageResourceId, DialogButton dbp, DialogButton dbn) {
		Log.i(TAG, "==> showMsgWithTwoButton");
		return showMsgInternal(context, titleResourceId, messageResourceId, null, dbp, null, dbn);
	}

	public static Builder showMsgWithOneButton(Context context, int titleResourceId, int messageResourceId, DialogButton dbp) {
		Log.i(TAG, "==> showMsgWithOneButton");
		return showMsgInternal(context, titleResourceId, messageResourceId, null, dbp, null, null);
	}

	public static Builder showMsgWithThreeButton(Context context, int titleResourceId, int messageResourceId, DialogButton dbp, DialogButton dbm, DialogButton dbn) {
		Log.i(TAG, "==> showMsgWithThreeButton");
		return showMsgInternal(context, titleResourceId, messageResourceId, null, dbp, dbm, dbn);
	}

	/**
	 * The only public entry that accepts a custom view; the other three pass null.
	 */
	public static Builder showMsg(Context context, int titleResourceId, int messageResourceId, View view, DialogButton dbp, DialogButton dbm, DialogButton dbn) {
		return showMsgInternal(context, titleResourceId, messageResourceId, view, dbp, dbm, dbn);
	}
}
