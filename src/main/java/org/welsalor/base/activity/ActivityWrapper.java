/*
 * Wraps a host Activity so feature code can be written outside it: plain framework calls are
 * forwarded to the host in mActivity, dialogs, pickers and toasts go to the ActivityHelper
 * singleton, and lifecycle callbacks are passed on with the isEntryPoint flag. The entry-point
 * flag also switches on extra behaviour: a brightness broadcast receiver registered in onCreate
 * and removed in onDestroy, a quit menu item, and back-key handling that may ask before quitting.
 * Offer gating launches NeedOffersActivity for a result and resumes the caller's OffersGetHandler
 * in onActivityResult. Most public hooks are empty or return null/false so subclasses override
 * only what they need.
 */
package org.welsalor.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Calendar;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.AdsManager;
import org.welsalor.base.BaseConst;
import org.welsalor.base.Config;
import org.welsalor.base.R;
import org.welsalor.base.other.OffersGetHandler;

public class ActivityWrapper extends ActivityCommons
{
	public static final int RESULT_OK = Activity.RESULT_OK;
	public static final int RESULT_CANCELED = Activity.RESULT_CANCELED;

	/**
	 * Option-menu ids handled in onOptionsItemSelected; a subclass item that reuses one of these
	 * ids would be handled by this class's switch.
	 */
	private static final int MENU_LOG = 5001;
	private static final int MENU_RECOMMEND = 5002;
	private static final int MENU_QUIT = 5003;

	/**
	 * Casts the host, so every caller except isEntryPoint assumes the host implements
	 * ActivityHandler; otherwise this throws ClassCastException.
	 */
	protected ActivityHandler getActivityHandler()
	{
		return (ActivityHandler) mActivity;
	}

	protected void showDialog(int id)
	{
		mActivity.showDialog(id);
	}

	protected View findViewById(int id)
	{
		return mActivity.findViewById(id);
	}

	protected void startActivity(Intent intent)
	{
		mActivity.startActivity(intent);
	}

	protected void sendBroadcast(Intent intent)
	{
		mActivity.sendBroadcast(intent);
	}

	protected Context getApplicationContext()
	{
		return mActivity.getApplicationContext();
	}

	protected Object getSystemService(String name)
	{
		return mActivity.getSystemService(name);
	}

	protected String getPackageName()
	{
		return mActivity.getPackageName();
	}

	/**
	 * List access goes through the handler, not mActivity, so these three only work when the host
	 * provides the list view and adapter.
	 */
	protected ListView getListView()
	{
		return getActivityHandler().getListView();
	}

	protected ListAdapter getListAdapter()
	{
		return getActivityHandler().getListAdapter();
	}

	protected void setListAdapter(ListAdapter adapter)
	{
		getActivityHandler().setListAdapter(adapter);
	}

	protected void registerForContextMenu(View v)
	{
		mActivity.registerForContextMenu(v);
	}

	protected String getString(int id)
	{
		return mActivity.getString(id);
	}

	protected String getString(int id, Object... args)
	{
		return mActivity.getString(id, args);
	}

	protected CharSequence getText(int id)
	{
		return mActivity.getText(id);
	}

	protected boolean onPrepareOptionsMenu(Menu menu)
	{
		return mActivity.onPrepareOptionsMenu(menu);
	}

	protected void finish()
	{
		mActivity.finish();
	}

	protected Intent getIntent()
	{
		return mActivity.getIntent();
	}

	protected void setTitle(int title)
	{
		mActivity.setTitle(title);
	}

	protected void setTitle(String title)
	{
		mActivity.setTitle(title);
	}

	protected void toastLong(int res)
	{
		ActivityHelper.me().toastLong(res);
	}

	protected void toastLong(String msg)
	{
		ActivityHelper.me().toastLong(msg);
	}

	protected void toastShort(int res)
	{
		ActivityHelper.me().toastShort(res);
	}

	protected void toastShort(String msg)
	{
		ActivityHelper.me().toastShort(msg);
	}

	protected void showYesNoDialog(String msg, DialogInterface.OnClickListener okListener)
	{
		ActivityHelper.me().showYesNoDialog(getActivity(), msg, okListener);
	}

	protected void showYesNoDialog(String msg, DialogInterface.OnClickListener okListener,
	        DialogInterface.OnClickListener cancelListener)
	{
		ActivityHelper.me().showYesNoDialog(getActivity(), msg, okListener, cancelListener);
	}

	protected void showSaveDialog(DialogInterface.OnClickListener okListener)
	{
		ActivityHelper.me().showSaveDialog(getActivity(), okListener);
	}

	/**
	 * False for any host that is not an ActivityHandler; otherwise the handler decides. This flag
	 * drives lifecycle forwarding, receiver registration, the quit menu item and back handling.
	 */
	protected boolean isEntryPoint()
	{
		return !(mActivity instanceof ActivityHandler) ? false : getActivityHandler()
		        .isEntryPoint();
	}

	/**
	 * Default hook: no view supplied. The other empty or null/false hooks below follow the same
	 * pattern for subclasses to override.
	 */
	public View createContentView()
	{
		return null;
	}

	public boolean onContextItemSelected(MenuItem item)
	{
		return false;
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
	}

	public Dialog onCreateDialog(int id)
	{
		return null;
	}

	public Resources getResources()
	{
		return mActivity.getResources();
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
	}

	/**
	 * Pause, resume, stop, destroy, restart and create are all forwarded with the entry-point flag
	 * so the helper can treat the entry activity differently.
	 */
	public void onPause()
	{
		ActivityHelper.me().onPause(mActivity, isEntryPoint());
	}

	public void onResume()
	{
		ActivityHelper.me().onResume(mActivity, isEntryPoint());
	}

	protected LayoutInflater getLayoutInflater()
	{
		return mActivity.getLayoutInflater();
	}

	public void onStop()
	{
		ActivityHelper.me().onStop(mActivity, isEntryPoint());
	}

	public void onActionBarItemClicked(int pos)
    {
    }

	/**
	 * Returns true for any item, including ids this class does not know, so the selection is
	 * always reported as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case MENU_LOG:
			{
				// The log screen class comes from the helper.
				Intent intent = new Intent(getActivity(), ActivityHelper.me().getLogActivityClass());
				startActivity(intent);
				break;
			}
			case MENU_RECOMMEND:
			{
				// Offers are shown by the ads manager against the host activity.
				AdsManager.me().showRewardOffers(getActivity());
				break;
			}
			case MENU_QUIT:
			{
				finish();
				break;
			}
		}
		return true;
	}

	/**
	 * Items are added only under their own conditions: recommend when offers are enabled, Log when
	 * debug is enabled, quit only on the entry point. The method returns true, so the menu is
	 * always shown.
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (AdsManager.me().isShowOffers())
		{
			menu.add(0, MENU_RECOMMEND, 0, R.string.recommend);
		}
		if (ActivityHelper.me().enableDebug())
		{
			menu.add(0, MENU_LOG, 0, "Log");
		}
		if (isEntryPoint())
		{
			menu.add(0, MENU_QUIT, 0, R.string.quit);
		}
		return true;
	}

	/**
	 * Unregisters only on the entry point, mirroring onCreate; isEntryPoint must give the same
	 * answer in both, or unregisterReceiver throws IllegalArgumentException for a receiver that
	 * was never registered.
	 */
	public void onDestroy()
	{
		ActivityHelper.me().onDestroy(mActivity, isEntryPoint());
		if (isEntryPoint())
			unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Subclasses return true from ignoreRestart to keep a restart from reaching the helper.
	 */
	public void onRestart()
	{
		if (!ignoreRestart())
			ActivityHelper.me().onRestart(mActivity, isEntryPoint());
	}

	protected boolean ignoreRestart()
	{
		return false;
	}

	public ActivityWrapper(Activity activity)
	{
		super(activity);
	}

	public void onListItemClick(ListView l, View v, int position, long id)
	{
	}

	protected void startManagingCursor(Cursor c)
	{
		mActivity.startManagingCursor(c);
	}

	/**
	 * The brightness receiver is registered only for the entry point, after the helper has seen
	 * onCreate.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		ActivityHelper.me().onCreate(mActivity, isEntryPoint());
		if (isEntryPoint())
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction("org.welsalor.base.ACION_SET_BRIGHTNESS");
			registerReceiver(mBroadcastReceiver, filter);
		}
	}

	/**
	 * Uses the host's superclass behaviour through the handler instead of calling
	 * mActivity.finishFromChild.
	 */
	public void finishFromChild(Activity child)
	{
		getActivityHandler().superFinishFromChild(child);
	}

	public void onPostCreate(Bundle savedInstanceState)
	{
	}

	protected void showMultiChoiceDialog(int title, int itemsRes, boolean[] selected,
	        DialogInterface.OnClickListener okListener,
	        DialogInterface.OnMultiChoiceClickListener clickListener)
	{
		ActivityHelper.me().showMultiChoiceDialog(getActivity(), title, itemsRes, selected,
		        okListener, clickListener);
	}

	protected void showMultiChoiceDialog(String title, Cursor curosr, int checkedIndex,
	        int nameIndex, ActivityHelper.onMultiChoiceSelectedListener listener)
	{
		ActivityHelper.me().showMultiChoiceDialog(getActivity(), title, curosr, checkedIndex,
		        nameIndex, listener);
	}

	protected void showSingleChoicDialog(int title, int selected, Cursor curosr, int indexId,
	        int defaultId, int indexName, ActivityHelper.onSingleChoiceSelectedListener listener)
	{
		ActivityHelper.me().showSingleChoicDialog(getActivity(), title, selected, curosr, indexId,
		        defaultId, indexName, listener);
	}

	public void showDateTimePicker(Calendar calendar, int titleRes,
	        ActivityHelper.onDateSelectedListener listener)
	{
		ActivityHelper.me().showDateTimePicker(getActivity(), titleRes, calendar, listener);
	}

	public void showYearPicker(int titleRes, ActivityHelper.onDateSelectedListener listener)
	{
		ActivityHelper.me().showYearPicker(getActivity(), titleRes, listener);
	}

	public void showMonthPicker(int titleRes, ActivityHelper.onDateSelectedListener listener)
	{
		ActivityHelper.me().showMonthPicker(getActivity(), titleRes, listener);
	}

	protected void showSingleChoicDialog(int title, int arrRes, int selected,
	        DialogInterface.OnClickListener listener)
	{
		ActivityHelper.me().showSingleChoicDialog(getActivity(), title, arrRes, selected, listener);
	}

	protected void showTimePicker(int titleRes, int hour, int minute,
	        ActivityHelper.onTimeSelectedListener listener)
	{
		ActivityHelper.me().showTimePicker(getActivity(), titleRes, hour, minute, listener);
	}

	protected void showTimePicker(int titleRes, ActivityHelper.onTimeSelectedListener listener)
	{
		ActivityHelper.me().showTimePicker(getActivity(), titleRes, listener);
	}

	protected void showDatePicker(int titleRes, ActivityHelper.onDateSelectedListener listener)
	{
		ActivityHelper.me().showDatePicker(getActivity(), titleRes, listener);
	}

	public void showDatePicker(int titleRes, Calendar calendar,
	        ActivityHelper.onDateSelectedListener listener)
	{
		ActivityHelper.me().showDatePicker(getActivity(), titleRes, calendar, listener);
	}

	public void showDateTimePicker(int titleRes, Calendar calendar, int pickerMode,
	        ActivityHelper.onDateSelectedListener dateListener,
	        ActivityHelper.onTimeSelectedListener timeListener)
	{
		ActivityHelper.me().showDateTimePicker(getActivity(), titleRes, calendar, pickerMode,
		        dateListener, timeListener);
	}

	public void onSaveInstanceState(Bundle outState)
	{
	}

	public void showQuitDialog()
	{
		ActivityHelper.me().showQuitDialog(getActivity());
	}

	/**
	 * No-op unless this is the entry point. With quit confirmation disabled in Config, the host's
	 * default back handling runs; otherwise the quit dialog is shown.
	 */
	private void onBack()
	{
		if (isEntryPoint())
		{
			if (Config.me().isDiableQuitConfirm())
				getActivityHandler().superOnBackPressed();
			else
				showQuitDialog();
		}
	}

	/**
	 * Non-entry activities get default back behaviour at once; only the entry point reaches
	 * onBack.
	 */
	public void onBackPressed()
	{
		if (!isEntryPoint())
		{
			getActivityHandler().superOnBackPressed();
			return;
		}

		onBack();
	}

	protected void showAlertDialog(String msg, DialogInterface.OnClickListener okListener)
	{
		ActivityHelper.me().showAlertDialog(mActivity, msg, okListener);
	}

	/**
	 * On the entry point the first back-key press (repeat count 0) starts tracking and is
	 * consumed, so onKeyUp sees a tracked event. Other keys and repeats go to the host's
	 * superclass handler.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean rst;
		if (isEntryPoint() && keyCode == KeyEvent.KEYCODE_BACK
		        && event.getRepeatCount() == 0)
		{
			event.startTracking();
			rst = true;
		}
		else
		{
			rst = getActivityHandler().superOnKeyDown(keyCode, event);
		}
		return rst;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean rst;
		// The back action fires only on a tracked key-up that was not canceled, so a press that
		// started elsewhere or was aborted does not trigger onBack.
		if (isEntryPoint() && keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
		        && !event.isCanceled())
		{
			onBack();
			rst = true;
		}
		else
		{
			rst = getActivityHandler().superOnKeyUp(keyCode, event);
		}
		return rst;
	}

	/**
	 * Registered only for the entry point. Example: an extra "_value_" of 128 gives 128/255 ≈
	 * 0.502. A missing extra defaults to 0, which sets brightness 0.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equalsIgnoreCase("org.welsalor.base.ACION_SET_BRIGHTNESS"))
			{
				// Brightness arrives as 0..255 and is scaled to the window's 0..1 range
				WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
				lp.screenBrightness = intent.getIntExtra("_value_", 0) / (float) 255;
				mActivity.getWindow().setAttributes(lp);
			}
		}
	};

	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		mActivity.registerReceiver(receiver, filter);
	}

	public void unregisterReceiver(BroadcastReceiver receiver)
	{
		mActivity.unregisterReceiver(receiver);
	}

	/**
	 * Set by needOfferOp/costOfferOp just before launching NeedOffersActivity, and called back in
	 * onActivityResult.
	 */
	private OffersGetHandler mCurrentOffersGetHandler;

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code BaseConst.REQUEST_OFFERS is shared by both offer flows below; the same handler
		// runs whichever flow started the activity.
		if (requestCode == BaseConst.REQUEST_OFFERS && resultCode == Activity.RESULT_OK)
		{
			if (!mIgnoreOfferResult)
				toastShort(R.string.get_offers_success);
			// mCurrentOffersGetHandler is set only by the offer flows; a result with code
			// BaseConst.REQUEST_OFFERS that they did not start would find it null.
			mCurrentOffersGetHandler.onOffersGet();
		}
	}

	/**
	 * Set by costOfferOp so that a successful result does not show the success toast.
	 */
	private boolean mIgnoreOfferResult;

	/**
	 * Uses the default title text.
	 */
	public void needOfferOp(String key, OffersGetHandler handler)
	{
		needOfferOp(getString(R.string.enable_this_function), key, handler);
	}

	/**
	 * If the app is not for sale and the helper's needOffer check fails, the handler is parked and
	 * NeedOffersActivity is started for a result. Otherwise the handler runs immediately in the
	 * same call.
	 */
	public void needOfferOp(String title, String key, OffersGetHandler handler)
	{
		if (!ActivityHelper.me().forSale()
		        && !ActivityHelper.me().needOffer(getActivity(), key))
		{
			mCurrentOffersGetHandler = handler;
			Intent intent = new Intent(getActivity(), NeedOffersActivity.class);
			intent.putExtra("_title_", title);
			intent.putExtra("_name_", key);
			// The activity receives the title, the key and the amount the helper reports for that
			// key.
			intent.putExtra("_value_", ActivityHelper.me().getNeedOffer(key));
			getActivity().startActivityForResult(intent, BaseConst.REQUEST_OFFERS);
		}
		else
		{
			handler.onOffersGet();
		}
	}

	public void costOfferOp(int offers, OffersGetHandler handler)
	{
		costOfferOp(getString(R.string.enable_this_function), offers, handler);
	}

	/**
	 * Same gate as needOfferOp, but the check is costOffer with a fixed amount, and only the
	 * amount and title are passed.
	 */
	public void costOfferOp(String title, int offers, OffersGetHandler handler)
	{
		if (!ActivityHelper.me().forSale() && !ActivityHelper.me().costOffer(getActivity(), offers))
		{
			mIgnoreOfferResult = true;
			mCurrentOffersGetHandler = handler;
			Intent intent = new Intent(getActivity(), NeedOffersActivity.class);
			intent.putExtra("_value_", offers);
			intent.putExtra("_title_", title);
			mActivity.startActivityForResult(intent, BaseConst.REQUEST_OFFERS);
		}
		else
		{
			handler.onOffersGet();
		}
	}

	/**
	 * Results are set on the host, which is what the caller of startActivityForResult receives.
	 */
	public void setResult(int code)
	{
		mActivity.setResult(code);
	}

	public void setResult(int code, Intent data)
	{
		mActivity.setResult(code, data);
	}

	public void showBubbleTips(int msg, View anchor)
	{
		ActivityHelper.me().showBubbleTips(getActivity(), msg, anchor);
	}

	public void showBubbleTips(int msg, View anchor, int xoff, int yoffset)
	{
		ActivityHelper.me().showBubbleTips(getActivity(), msg, anchor, xoff, yoffset);
	}

	public void showPopupTips(int containerId, int text)
	{
		ActivityHelper.me().showPopupTips(getActivity(), containerId, text);
	}

	protected void showBubbleTips(int msg, int x, int y)
	{
		ActivityHelper.me().showBubbleTips(getActivity(), msg, x, y);
	}

	public void showNumberPicker(int title, int max, ActivityHelper.NumberListener listener)
	{
		ActivityHelper.me().showNumberPicker(getActivity(), title, max, listener);
	}
}
