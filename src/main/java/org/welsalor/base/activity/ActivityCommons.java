/*
 * Helper that an activity wrapper holds to show a progress dialog, run background work behind it,
 * and build the form inputs of settings screens. createInputContentView, addInputContainer and
 * addInputGroup build the nested scroll view, container and group that inputs are placed in. Each
 * create* factory builds one input bound to the held activity and hands it to onInputAdd before
 * returning it. Overloads that lack a flag fill in a default and delegate to a fuller overload.
 * The progress dialog is the only mutable state and is shared by showProgress, hideProgress and
 * startAsyncTask.
 */
package org.welsalor.base.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import org.welsalor.base.R;
import org.welsalor.base.input.AlarmInput;
import org.welsalor.base.input.ApplicationInput;
import org.welsalor.base.input.ArrayMultibleSelectInput;
import org.welsalor.base.input.ArraySingleSelectInput;
import org.welsalor.base.input.BaseInput;
import org.welsalor.base.input.BrightnessInput;
import org.welsalor.base.input.ButtonInput;
import org.welsalor.base.input.CheckboxInput;
import org.welsalor.base.input.ContactsInput;
import org.welsalor.base.input.CursorSingleSelectInput;
import org.welsalor.base.input.DateTimeInput;
import org.welsalor.base.input.DirectoryInput;
import org.welsalor.base.input.EditInput;
import org.welsalor.base.input.InputContainer;
import org.welsalor.base.input.InputGroup;
import org.welsalor.base.input.LabelInput;
import org.welsalor.base.input.LabelValueInput;
import org.welsalor.base.input.MoreOptionsInput;
import org.welsalor.base.input.NumberInput;
import org.welsalor.base.input.PhotoInput;
import org.welsalor.base.input.RingtoneInput;
import org.welsalor.base.input.SoundInput;
import org.welsalor.base.input.ToggleInput;
import org.welsalor.base.input.VolumeInput;
import org.welsalor.base.input.WeekInput;

public class ActivityCommons {

	/**
	 * Creates a new dialog on every call and stores it in mProgressDialog, so hideProgress
	 * dismisses only the most recently shown one.
	 */
	public void showProgress(String content) {
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage(content);
		// Touches outside the dialog do not close it, but the back key does because it is
		// cancelable.
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	/**
	 * Clearing the field after dismissing makes repeated calls harmless; a second call finds null
	 * and does nothing.
	 */
	public void hideProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * The AsyncTask callbacks fix the order. onPreExecute shows the dialog on the main thread,
	 * doInBackground runs the handler's background work on a worker thread, and onPostExecute
	 * hides the dialog and then runs the handler's main-thread step. UI changes therefore belong
	 * in runInMainThread, not runInBackground.
	 */
	public void startAsyncTask(final AsyncTaskHandler taskHandler) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress(mActivity.getString(R.string.waiting_in_progress));
			}

			@Override
			protected Void doInBackground(Void... params) {
				taskHandler.runInBackground();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				hideProgress();
				taskHandler.runInMainThread();
			}
		};
		// execute() must be called from the main thread, because onPreExecute runs on the calling
		// thread and touches the UI.
		task.execute();
	}

	/**
	 * Work unit for startAsyncTask. runInBackground is required, while runInMainThread defaults to
	 * doing nothing, for tasks that need no follow-up on the UI thread.
	 */
	public static abstract class AsyncTaskHandler {
		protected void runInMainThread() {
		}

		protected abstract void runInBackground();
	}

	public ActivityCommons(Activity activity) {
		mActivity = activity;
	}

	protected Activity getActivity() {
		return mActivity;
	}

	/**
	 * Hook called by every create* factory with the newly built input, directly or through a
	 * delegating overload; it does nothing here, so a subclass can override it to track or
	 * configure the inputs.
	 */
	protected void onInputAdd(BaseInput input) {
	}

	/**
	 * A ScrollView that fills its parent, so a form taller than the screen can scroll; callers add
	 * an InputContainer into it with addInputContainer.
	 */
	public ViewGroup createInputContentView() {
		ViewGroup contentView = new ScrollView(getActivity());
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		contentView.setBackgroundColor(Color.parseColor("#E3E3E3"));
		return contentView;
	}

	/**
	 * Adds the container at full parent width and only as tall as its content, which lets the
	 * enclosing scroll view measure and scroll it.
	 */
	public InputContainer addInputContainer(ViewGroup mainContainer) {
		InputContainer container = new InputContainer(getActivity());
		mainContainer.addView(container, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return container;
	}

	/**
	 * Groups are not built by the create* factories and are not passed to onInputAdd.
	 */
	public InputGroup addInputGroup(InputContainer container) {
		InputGroup group = new InputGroup(getActivity());
		container.addGroup(group, false);
		return group;
	}

	/**
	 * Defaults isLast to false and delegates to the four-argument form that takes a picker mode.
	 */
	public DateTimeInput createDateTimeInput(int labelId, int pickerMode,
			long initValue) {
		return createDateTimeInput(labelId, pickerMode, initValue, false);
	}

	public DateTimeInput createDateTimeInput(int labelId, int pickerMode,
			long initValue, boolean isLast) {
		DateTimeInput input = new DateTimeInput(getActivity(), labelId,
				pickerMode, initValue, isLast);
		onInputAdd(input);
		return input;
	}

	/**
	 * This pair takes an hour and minute instead of a picker mode and initial value; it also
	 * defaults isLast to false.
	 */
	public DateTimeInput createDateTimeInput(int labelId, int hour,
			int minute) {
		return createDateTimeInput(labelId, hour, minute, false);
	}

	public DateTimeInput createDateTimeInput(int labelId, int hour,
			int minute, boolean isLast) {
		DateTimeInput input = new DateTimeInput(getActivity(), labelId,
				hour, minute, isLast);
		onInputAdd(input);
		return input;
	}

	/**
	 * Defaults paddingView to false; the options come from the array resource arrayId.
	 */
	public ArraySingleSelectInput createArraySingleSelectInput(int valueId,
			int labelId, int arrayId) {
		return createArraySingleSelectInput(valueId, labelId, arrayId, false);
	}

	public ArraySingleSelectInput createArraySingleSelectInput(int valueId,
			int labelId, int arrayId, boolean paddingView) {
		ArraySingleSelectInput input = new ArraySingleSelectInput(getActivity(),
				valueId, labelId, arrayId, paddingView);
		onInputAdd(input);
		return input;
	}

	
	/**
	 * Same as the array-resource form, but the options come from a caller-supplied String array.
	 */
	public ArraySingleSelectInput createArraySingleSelectInput(int valueId,int labelId,String[] items,boolean paddingView)
	{
		ArraySingleSelectInput input = new ArraySingleSelectInput(getActivity(),valueId,labelId,items,paddingView);
		onInputAdd(input);
		return input;
	}

	public WeekInput createWeekInput(String defaultValue, boolean paddingView) {
		WeekInput weekInput = new WeekInput(getActivity(), defaultValue,
				paddingView);
		onInputAdd(weekInput);
		return weekInput;
	}

	public WeekInput createWeekInput(String defaultValue, int labelId,
			boolean paddingView) {
		WeekInput weekInput = new WeekInput(getActivity(), defaultValue,
				labelId, paddingView);
		onInputAdd(weekInput);
		return weekInput;
	}

	public LabelValueInput createLabelValueInput(boolean relativeLayout,
			int labelId, String value, boolean paddingView) {
		LabelValueInput labelValueInput = new LabelValueInput(getActivity(),
				relativeLayout, labelId, value, paddingView);
		onInputAdd(labelValueInput);
		return labelValueInput;
	}

	/**
	 * The cursor's columns are picked by index: indexValueId holds the stored id and indexName the
	 * displayed text. paddingView defaults to false.
	 */
	public CursorSingleSelectInput createCursorSingleSelectInput(long valueId,
			int labelId, String title, Cursor cursor, int indexValueId,
			int indexName) {
		return createCursorSingleSelectInput(valueId, labelId, title, cursor,
				indexValueId, indexName, false);
	}

	public CursorSingleSelectInput createCursorSingleSelectInput(long valueId,
			int labelId, String title, Cursor cursor, int indexValueId,
			int indexName, boolean paddingView) {
		CursorSingleSelectInput input = new CursorSingleSelectInput(
				getActivity(), valueId, labelId, title, cursor, indexValueId,
				indexName, paddingView);
		onInputAdd(input);
		return input;
	}

	public ButtonInput createButtonInput(int valueId,
			View.OnClickListener clickHandler, boolean isLast) {
		ButtonInput buttonInput = new ButtonInput(getActivity(), valueId,
				clickHandler, isLast);
		onInputAdd(buttonInput);
		return buttonInput;
	}

	public ButtonInput createButtonInput(int valueId,
			View.OnClickListener clickHandler) {
		return createButtonInput(valueId, clickHandler, false);
	}

	public LabelInput createLabelInput(int labelId, boolean isLast) {
		LabelInput labelInput = new LabelInput(getActivity(), labelId, isLast);
		onInputAdd(labelInput);
		return labelInput;
	}

	public RingtoneInput createRingtoneInput(long valueId, int labelId,
			boolean isLast) {
		RingtoneInput ringtoneInput = new RingtoneInput(getActivity(), valueId,
				labelId, isLast);
		onInputAdd(ringtoneInput);
		return ringtoneInput;
	}

	/**
	 * The mLast flag is passed through unchanged, just as isLast is in the other factories.
	 */
	public AlarmInput createAlarmInput(long valueId, int labelId, boolean mLast) {
		AlarmInput alarmInput = new AlarmInput(getActivity(), valueId, labelId,
				mLast);
		onInputAdd(alarmInput);
		return alarmInput;
	}

	public ArrayMultibleSelectInput createArrayMultibleSelectInput(
			String valueId, int arrayId, int labelId, boolean isLast) {
		ArrayMultibleSelectInput multibleSelectInput = new ArrayMultibleSelectInput(
				getActivity(), valueId, arrayId, labelId, isLast);
		onInputAdd(multibleSelectInput);
		return multibleSelectInput;
	}

	public ArrayMultibleSelectInput createArrayMultibleSelectInput(
			String valueId, String[] array, int labelId, boolean isLast) {
		ArrayMultibleSelectInput multibleSelectInput = new ArrayMultibleSelectInput(
				getActivity(), valueId, array, labelId, isLast);
		onInputAdd(multibleSelectInput);
		return multibleSelectInput;
	}

	/**
	 * Defaults isLast to false.
	 */
	public ToggleInput createToggleInput(int defValue, int labelId) {
		return createToggleInput(defValue, labelId, false);
	}

	public ToggleInput createToggleInput(int defValue, int labelId, boolean isLast) {
		ToggleInput toggle = new ToggleInput(getActivity(), defValue, labelId, isLast);
		onInputAdd(toggle);
		return toggle;
	}

	public ApplicationInput createApplicationInput(String valueId, int labelId,
			boolean mLast) {
		ApplicationInput applicationInput = new ApplicationInput(getActivity(),
				valueId, labelId, mLast);
		onInputAdd(applicationInput);
		return applicationInput;
	}

	public ContactsInput createContactsInput(String namesValue, String phonesValue,
			int labelId, boolean mLast) {
		ContactsInput contactsInput = new ContactsInput(getActivity(), namesValue,
				phonesValue, labelId, mLast);
		onInputAdd(contactsInput);
		return contactsInput;
	}

	
	public SoundInput createSoundInput(String valueId,int labelId,boolean isLast)
	{
		SoundInput soundInput = new SoundInput(getActivity(), valueId, labelId, isLast);
		onInputAdd(soundInput);
		return soundInput;
	}

	public VolumeInput createVolumeInput(int streamType, int valueId,
			long ringtoneId, int labelId, boolean mLast) {
		final VolumeInput volumeInput = new VolumeInput(getActivity(), streamType,
				valueId, ringtoneId, labelId, mLast);
		onInputAdd(volumeInput);
		return volumeInput;
	}

	public VolumeInput createVolumeInput(int streamType, int valueId,
			Uri ringtoneUri, int labelId, boolean mLast) {
		final VolumeInput volumeInput = new VolumeInput(getActivity(), streamType,
				valueId, ringtoneUri, labelId, mLast);
		onInputAdd(volumeInput);
		return volumeInput;
	}

	/**
	 * Takes no label or value and always passes true to the MoreOptionsInput constructor.
	 */
	public MoreOptionsInput createMoreOptionsInput() {
		MoreOptionsInput moreOptionsInput = new MoreOptionsInput(getActivity(),
				true);
		onInputAdd(moreOptionsInput);
		return moreOptionsInput;
	}

	/**
	 * Resolves the label resource to a string, then uses the defaults singleLine true and isLast
	 * false.
	 */
	public EditInput createEditInput(int labelId, String initValue) {
		return createEditInput(mActivity.getString(labelId), initValue, true,
				false);
	}

	public EditInput createEditInput(String titleString, String initValue) {
		return createEditInput(titleString, initValue, true, false);
	}

	public EditInput createEditInput(String titleString,
			String initValue, boolean singleLine, boolean isLast) {
		EditInput editInput = new EditInput(getActivity(), titleString,
				initValue, singleLine, isLast);
		onInputAdd(editInput);
		return editInput;
	}

	/**
	 * Resolves labelId through the activity so that all EditInput overloads end in the
	 * String-titled factory, which alone calls onInputAdd.
	 */
	public EditInput createEditInput(int labelId,
			String initValue, boolean singleLine, boolean isLast) {
		return createEditInput(mActivity.getString(labelId), initValue,
				singleLine, isLast);
	}

	/**
	 * Delegates through the paddingView overload, which resolves labelId to text before the String
	 * form builds the input.
	 */
	public CheckboxInput createCheckboxInput(boolean initValue, int labelId) {
		return createCheckboxInput(initValue, labelId, false);
	}

	/**
	 * Passes -1 as the prefix id, so this overload creates the input with no prefix resource. The
	 * final constructor argument is always false.
	 */
	public NumberInput createNumberInput(int value, int maxValue, int labelId) {
		NumberInput numberInput = new NumberInput(getActivity(), value,
				maxValue, labelId, -1, false);
		onInputAdd(numberInput);
		return numberInput;
	}

	public NumberInput createNumberInput(int value, int maxValue, int labelId, int prefixId) {
		NumberInput numberInput = new NumberInput(getActivity(), value,
				maxValue, labelId, prefixId, false);
		onInputAdd(numberInput);
		return numberInput;
	}

	public CheckboxInput createCheckboxInput(boolean initValue, int labelId,
			boolean paddingView) {
		return createCheckboxInput(initValue, mActivity.getString(labelId),
				paddingView);
	}

	public CheckboxInput createCheckboxInput(boolean initValue,
			String label, boolean paddingView) {
		CheckboxInput checkboxInput = new CheckboxInput(getActivity(),
				initValue, label, paddingView);
		onInputAdd(checkboxInput);
		return checkboxInput;
	}
	
	/**
	 * Uses the mActivity field directly rather than getActivity(), so an override of getActivity
	 * does not affect this input; the same holds for createDirInput.
	 */
	public BrightnessInput createBrightnessInput(int initValue,int labelId,boolean isLast)
	{
		BrightnessInput brightnessInput = new BrightnessInput(mActivity,initValue, labelId, isLast);
		onInputAdd(brightnessInput);
		return brightnessInput;
	}
	
	public DirectoryInput createDirInput(String initValue,int labelId,boolean isLast)
	{
		return createDirInput(initValue,mActivity.getString(labelId),isLast);
	}
	
	/**
	 * Note that the label comes before initValue in the DirectoryInput constructor call, the
	 * reverse of this method's parameter order.
	 */
	public DirectoryInput createDirInput(String initValue,String label,boolean isLast)
	{
		DirectoryInput di = new DirectoryInput(mActivity, label, initValue, isLast);
		onInputAdd(di);
		return di;
	}
	
	/**
	 * Defaults isLast to false.
	 */
	public PhotoInput createPhotoInput(String initValue, int labelId)
	{
		return createPhotoInput(initValue, labelId, false);
	}
	
	public PhotoInput createPhotoInput(String initValue, int labelId, boolean isLast)
	{
		PhotoInput photoInput = new PhotoInput(getActivity(), initValue, labelId, isLast);
		onInputAdd(photoInput);
		return photoInput;
	}

	/**
	 * Null whenever no dialog is showing, or after hideProgress has run.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Set once by the constructor. The factories bind every input to this activity, and it
	 * supplies the strings used by the label-id overloads.
	 */
	protected Activity mActivity;
}
