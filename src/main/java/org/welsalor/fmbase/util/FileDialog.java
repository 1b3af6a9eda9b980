/*
 * Shows alert dialogs built from string resource IDs, an optional custom view and up to three
 * buttons, each described by a DialogButton holding a label resource and a click listener. Every
 * public showMsg variant funnels into showMsgInternal, which builds, creates and shows the dialog
 * at once and returns the builder.
 */
package org.welsalor.fmbase.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import org.welsalor.base.alert.MyAlertDialog;
import org.welsalor.fmbase.R;

public class FileDialog
{
	/**
	 * Resource IDs of zero or below count as absent, because showMsgInternal sets a title or
	 * message only when its ID is positive.
	 */
	public static final int INVALID_RID = 0;
	private static final String TAG = "FileDialog";

	/**
	 * Shared OK and Cancel buttons with no click listener.
	 */
	public static final DialogButton DEFAULT_BUTTON_OK = new DialogButton(
			R.string.dlg_btn_ok, null);
	public static final DialogButton DEFAULT_BUTTON_CANCEL = new DialogButton(
			R.string.dlg_btn_cancel, null);

	public static class DialogButton
	{
		private static final String TAG = "DialogButton";
		private int miRid = INVALID_RID;
		private DialogInterface.OnClickListener mcListener = null;

		public DialogButton(int rid,
				DialogInterface.OnClickListener listener)
		{
			miRid = rid;
			mcListener = listener;
		}

		public int getRid()
		{
			return miRid;
		}

		public DialogInterface.OnClickListener getListener()
		{
			return mcListener;
		}
	}

	private static AlertDialog.Builder showMsgInternal(Context context,
			int titleRid,
			int msgRid, View content,
			DialogButton dlgBtnPos,
			DialogButton dlgBtnMid,
			DialogButton dlgBtnNeg)
	{
		if (context == null)
		{
			android.util.Log.e(TAG, "context is null in showMsg");
			return null;
		}
		// MyBuilder is held as a plain AlertDialog.Builder, so every later step uses the standard
		// builder API.
		AlertDialog.Builder builder = new MyAlertDialog.MyBuilder(context);
		if (titleRid > 0)
			builder = builder.setTitle(titleRid);
		if (msgRid > 0)
			builder = builder.setMessage(msgRid);
		if (content != null)
			builder = builder.setView(content);
		// Buttons are added only when given; a null DialogButton leaves that slot out of the
		// dialog.
		if (dlgBtnPos != null)
			builder = builder.setPositiveButton(dlgBtnPos.getRid(),
					dlgBtnPos.getListener());
		if (dlgBtnMid != null)
			builder = builder.setNeutralButton(dlgBtnMid.getRid(),
					dlgBtnMid.getListener());
		if (dlgBtnNeg != null)
			builder = builder.setNegativeButton(dlgBtnNeg.getRid(),
					dlgBtnNeg.getListener());
		AlertDialog dlg = builder.create();
		// Asks for the soft keyboard to be shown when the dialog window appears, which applies
		// when content holds an input field.
		dlg.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dlg.show();
		// Returns the builder rather than the shown dialog; null is returned only when the context
		// is null.
		return builder;
	}

	public static AlertDialog.Builder showMsgWithTwoButton(Context context,
			int titleRid, int msgRid,
			DialogButton dlgBtnPos,
			DialogButton dlgBtnNeg)
	{
		android.util.Log.i(TAG, "==> showMsgWithTwoButton");
		// Passes no custom view and no neutral button.
		return showMsgInternal(context, titleRid,
				msgRid, null, dlgBtnPos, null,
				dlgBtnNeg);
	}

	public static AlertDialog.Builder showMsgWithOneButton(Context context,
			int titleRid, int msgRid,
			DialogButton dbPos)
	{
		android.util.Log.i(TAG, "==> showMsgWithOneButton");
		return showMsgInternal(context, titleRid, msgRid,
				null, dbPos, null, null);
	}

	public static AlertDialog.Builder showMsgWithThreeButton(Context context,
			int titleRid,
			int msgRid,
			DialogButton dbPos,
			DialogButton dbMid,
			DialogButton dbNeg)
	{
		android.util.Log.i(TAG, "==> showMsgWithThreeButton");
		return showMsgInternal(context, titleRid, msgRid,
				null, dbPos, dbMid, dbNeg);
	}

	public static AlertDialog.Builder showMsg(Context context,
			int titleRid, int msgRid,
			View content, DialogButton dlgBtnPos,
			DialogButton dlgBtnMid,
			DialogButton dlgBtnNeg)
	{
		return showMsgInternal(context, titleRid, msgRid,
				content, dlgBtnPos, dlgBtnMid, dlgBtnNeg);
	}
}
