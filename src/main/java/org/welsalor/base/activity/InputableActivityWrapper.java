/*
 * Lays out inputs in groups inside one container and wires them together. createContentView builds
 * the container and the first group, and must run before inputs are added, since onInputAdd places
 * each input in the current group. Each input is registered for value changes with this wrapper
 * and gets the read-only flag from the "_read_only_" intent extra. Inputs that ask for them are
 * later told about activity stops and successful activity results.
 */
package org.welsalor.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.welsalor.base.input.BaseInput;
import org.welsalor.base.input.BaseInput.InputListener;
import org.welsalor.base.input.BaseInput.OnValueChangedListener;
import org.welsalor.base.input.InputContainer;
import org.welsalor.base.input.InputGroup;

public class InputableActivityWrapper extends ActivityWrapper implements
		OnValueChangedListener {
	protected InputContainer mContainer;
	private boolean mReadOnly;
	protected List<BaseInput> mInputList = new ArrayList<BaseInput>();
	protected List<InputListener> mInputListeners = new ArrayList<InputListener>();
	private InputGroup mCurrentGroup;

	public InputableActivityWrapper(Activity activity) {
		super(activity);
	}

	@Override
	public View createContentView() {
		ViewGroup sv = createInputContentView();
		mContainer = addInputContainer(sv);
		
		newGroup();
		return sv;
	}
	
	

	@Override
	public void onStop() {
		super.onStop();
		for (BaseInput input : mInputList) {
			if (input.needReciveActivityStop()) {
				input.onReciveActivityStop();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read-only only when the intent exists and carries "_read_only_" set to true.
		mReadOnly = (getIntent() != null && getIntent().getBooleanExtra(
				"_read_only_", false));
	}

	/**
	 * Inputs added afterwards go into the new group; needs mContainer from createContentView.
	 */
	protected InputGroup newGroup() {
		mCurrentGroup = new InputGroup(getActivity());
		mContainer.addGroup(mCurrentGroup, false);
		return mCurrentGroup;
	}

	/**
	 * Same as newGroup except for the true flag passed to addGroup.
	 */
	protected InputGroup newLastGroup() {
		mCurrentGroup = new InputGroup(getActivity());
		mContainer.addGroup(mCurrentGroup, true);
		return mCurrentGroup;
	}

	@Override
	protected void onInputAdd(BaseInput input) {
		// An input that is itself an InputListener hears every input added before it, and is kept
		// so inputs added later are heard too; a later listener input is not given the earlier
		// listeners.
		if (input instanceof InputListener) {
			for (BaseInput i : mInputList) {
				i.addInputListener((InputListener) input);
			}
			mInputListeners.add((InputListener) input);
		} else {
			for (InputListener i : mInputListeners) {
				input.addInputListener(i);
			}
		}
		mInputList.add(input);
		input.addValueChangedListener(this);
		// Subclasses can override applyDefaultValue; read-only is applied to each input as it is
		// added.
		input.setApplyDefaultValue(applyDefaultValue());
		input.setReadOnly(isReadOnly());
		mCurrentGroup.addInput(input);
	}

	protected boolean applyDefaultValue() {
		return true;
	}

	public boolean isReadOnly() {
		return mReadOnly;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK results reach inputs; other results are dropped.
		if (resultCode == Activity.RESULT_OK) {
			for (BaseInput input : mInputList) {
				if (input.needReciveActivityResult()) {
					input.onReciveActivityResult(requestCode, intent);
				}
			}
		}
	}

	protected void addView(View v) {
		mContainer.addView(v);
	}

	/**
	 * Empty hook; subclasses override it to react to a value change in any added input.
	 */
	@Override
	public void onChanged(BaseInput input, Object oldValue, Object newValue) {
	}
}
