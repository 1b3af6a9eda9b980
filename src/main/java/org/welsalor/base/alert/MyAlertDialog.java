// The framework's alert dialog: an AlertDialog built by MyBuilder, which records what the caller
// sets and applies it through AlertDialog's public setters; item and choice lists are a ListView
// set as the dialog's view.
package org.welsalor.base.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.welsalor.base.R;

/**
 * An AlertDialog whose item list is a ListView set as the dialog's custom view. getListView
 * therefore has to return that list rather than the platform's own.
 */
public class MyAlertDialog extends AlertDialog {
	/**
	 * Set by MyBuilder.createListView; null when the builder had no items.
	 */
	private ListView mListView;

	protected MyAlertDialog(Context context) {
		super(context);
	}

	/**
	 * The list of items or choices, if the builder was given one.
	 */
	@Override
	public ListView getListView() {
		// Falls back to the platform's list when the builder made none.
		return mListView != null ? mListView : super.getListView();
	}

	/**
	 * Keeps every setting in its own fields. create() never calls the superclass create, so only
	 * what is stored here reaches the dialog.
	 */
	public static class MyBuilder extends AlertDialog.Builder {
		private static final int LIST_ITEMS = 0;
		private static final int LIST_SINGLE = 1;
		private static final int LIST_MULTI = 2;

		private Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		/**
		 * A non-zero resource id wins over mIcon in create().
		 */
		private int mIconId;
		private Drawable mIcon;
		/**
		 * A custom view replaces any item list in create().
		 */
		private View mView;
		// indexed by button: positive, negative, neutral
		private static final int[] BUTTONS = { BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL };
		/**
		 * Slot 0 is positive, 1 negative, 2 neutral, matching BUTTONS. A null text means that
		 * button is not added.
		 */
		private CharSequence[] mButtonTexts = new CharSequence[3];
		private DialogInterface.OnClickListener[] mButtonListeners = new DialogInterface.OnClickListener[3];
		private CharSequence[] mItems;
		/**
		 * Defaults to LIST_ITEMS. Each list setter overwrites mItems and this type, so only the
		 * last list setter called takes effect.
		 */
		private int mListType;
		private DialogInterface.OnClickListener mItemsListener;
		/**
		 * -1 means no item is checked in single-choice mode.
		 */
		private int mCheckedItem = -1;
		/**
		 * The caller's own array; item clicks write the new states back into it.
		 */
		private boolean[] mCheckedItems;
		private DialogInterface.OnMultiChoiceClickListener mMultiChoiceListener;
		private boolean mCancelable = true;
		private DialogInterface.OnCancelListener mOnCancelListener;
		private DialogInterface.OnDismissListener mOnDismissListener;

		public MyBuilder(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		public MyBuilder setTitle(int titleId) {
			// Resource ids are resolved to text at once through the context and then stored like
			// plain text.
			return setTitle(mContext.getText(titleId));
		}

		@Override
		public MyBuilder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		@Override
		public MyBuilder setMessage(int messageId) {
			return setMessage(mContext.getText(messageId));
		}

		@Override
		public MyBuilder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		@Override
		public MyBuilder setIcon(int iconId) {
			mIconId = iconId;
			return this;
		}

		@Override
		public MyBuilder setIcon(Drawable icon) {
			mIcon = icon;
			return this;
		}

		@Override
		public MyBuilder setView(View view) {
			mView = view;
			return this;
		}

		/**
		 * A second call for the same button replaces both its text and its listener.
		 */
		private MyBuilder setButton(int index, CharSequence text, DialogInterface.OnClickListener listener) {
			mButtonTexts[index] = text;
			mButtonListeners[index] = listener;
			return this;
		}

		@Override
		public MyBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setButton(0, mContext.getText(textId), listener);
		}

		@Override
		public MyBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			return setButton(0, text, listener);
		}

		@Override
		public MyBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setButton(1, mContext.getText(textId), listener);
		}

		@Override
		public MyBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			return setButton(1, text, listener);
		}

		@Override
		public MyBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
			return setButton(2, mContext.getText(textId), listener);
		}

		@Override
		public MyBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
			return setButton(2, text, listener);
		}

		/**
		 * A click on an item calls the listener, then dismisses the dialog.
		 */
		@Override
		public MyBuilder setItems(int itemsId, DialogInterface.OnClickListener listener) {
			return setItems(mContext.getResources().getTextArray(itemsId), listener);
		}

		@Override
		public MyBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
			mItems = items;
			mListType = LIST_ITEMS;
			mItemsListener = listener;
			return this;
		}

		/**
		 * A click checks the item and calls the listener; the dialog stays until the caller
		 * dismisses it or a button is pressed.
		 */
		@Override
		public MyBuilder setSingleChoiceItems(int itemsId, int checkedItem,
				DialogInterface.OnClickListener listener) {
			return setSingleChoiceItems(mContext.getResources().getTextArray(itemsId), checkedItem, listener);
		}

		@Override
		public MyBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem,
				DialogInterface.OnClickListener listener) {
			mItems = items;
			mListType = LIST_SINGLE;
			mCheckedItem = checkedItem;
			mItemsListener = listener;
			return this;
		}

		/**
		 * A click toggles the item, updates checkedItems (if given) and calls the listener.
		 */
		@Override
		public MyBuilder setMultiChoiceItems(int itemsId, boolean[] checkedItems,
				DialogInterface.OnMultiChoiceClickListener listener) {
			return setMultiChoiceItems(mContext.getResources().getTextArray(itemsId), checkedItems, listener);
		}

		@Override
		public MyBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
				DialogInterface.OnMultiChoiceClickListener listener) {
			mItems = items;
			mListType = LIST_MULTI;
			mCheckedItems = checkedItems;
			mMultiChoiceListener = listener;
			return this;
		}

		@Override
		public MyBuilder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		@Override
		public MyBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			mOnCancelListener = listener;
			return this;
		}

		@Override
		public MyBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
			mOnDismissListener = listener;
			return this;
		}

		@Override
		public MyAlertDialog create() {
			final MyAlertDialog dialog = new MyAlertDialog(mContext);
			// Only fields that were set are applied, so unset parts keep the dialog's defaults.
			if (mTitle != null)
				dialog.setTitle(mTitle);
			if (mMessage != null)
				dialog.setMessage(mMessage);
			if (mIconId != 0)
				dialog.setIcon(mIconId);
			else if (mIcon != null)
				dialog.setIcon(mIcon);
			// A custom view and an item list share the dialog's single view slot, so mView takes
			// precedence.
			if (mView != null)
				dialog.setView(mView);
			else if (mItems != null)
				dialog.setView(createListView(dialog));
			for (int i = 0; i < 3; i++) {
				// The platform passes the dialog itself to the listener, then dismisses it.
				if (mButtonTexts[i] != null)
					dialog.setButton(BUTTONS[i], mButtonTexts[i], mButtonListeners[i]);
			}
			// Always applied, so the default of true makes the dialog cancelable unless the caller
			// turned that off.
			dialog.setCancelable(mCancelable);
			if (mOnCancelListener != null)
				dialog.setOnCancelListener(mOnCancelListener);
			if (mOnDismissListener != null)
				dialog.setOnDismissListener(mOnDismissListener);
			return dialog;
		}

		@Override
		public MyAlertDialog show() {
			MyAlertDialog dialog = create();
			dialog.show();
			return dialog;
		}

		private ListView createListView(final MyAlertDialog dialog) {
			// Uses the dialog's context, so the rows follow the dialog's theme.
			final ListView list = new ListView(dialog.getContext());
			list.setId(R.id.my_select_dialog_listview);
			// Plain items use the simple row layout. Single and multiple choice switch both the
			// layout and the ListView choice mode, so the ListView itself tracks the checks.
			int layout = android.R.layout.select_dialog_item;
			if (mListType == LIST_SINGLE) {
				layout = android.R.layout.select_dialog_singlechoice;
				list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			} else if (mListType == LIST_MULTI) {
				layout = android.R.layout.select_dialog_multichoice;
				list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			}
			// Each layout shows its text in android.R.id.text1.
			list.setAdapter(new ArrayAdapter<CharSequence>(dialog.getContext(), layout, android.R.id.text1, mItems));
			// An initial single choice is checked and scrolled into view; -1 leaves nothing
			// checked.
			if (mListType == LIST_SINGLE && mCheckedItem >= 0) {
				list.setItemChecked(mCheckedItem, true);
				list.setSelection(mCheckedItem);
			} else if (mListType == LIST_MULTI && mCheckedItems != null) {
				// Copies only as many flags as both arrays hold. With 5 items and 3 flags, items
				// 0..2 take the given states and items 3..4 stay unchecked.
				for (int i = 0; i < mCheckedItems.length && i < mItems.length; i++)
					list.setItemChecked(i, mCheckedItems[i]);
			}
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (mListType == LIST_MULTI) {
						// In multiple-choice mode the ListView has already flipped the item's
						// check state before calling this, so isItemChecked gives the new value.
						boolean checked = list.isItemChecked(position);
						if (mCheckedItems != null)
							mCheckedItems[position] = checked;
						if (mMultiChoiceListener != null)
							mMultiChoiceListener.onClick(dialog, position, checked);
					} else {
						// For single choice, the ListView has already moved the check to this
						// item; the dialog stays open.
						if (mItemsListener != null)
							mItemsListener.onClick(dialog, position);
						// Only plain item lists close the dialog on a click.
						if (mListType == LIST_ITEMS)
							dialog.dismiss();
					}
				}
			});
			// Stored here so MyAlertDialog.getListView returns this list.
			dialog.mListView = list;
			return list;
		}
	}
}
