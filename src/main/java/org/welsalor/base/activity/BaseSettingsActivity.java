/*
 * Preference screen that keeps a PreferenceActivityWrapper and forwards each lifecycle step, Back
 * press and activity result to it after the platform handles them. Subclasses can supply their own
 * wrapper through createWrapper; otherwise a default PreferenceActivityWrapper around this
 * activity is used. The ActivityHandler methods give fixed answers: the screen is not an entry or
 * main point, has no empty-list message, and reports keys as not handled.
 */
package org.welsalor.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

public class BaseSettingsActivity extends PreferenceActivity implements ActivityHandler {
    private PreferenceActivityWrapper mWrapper;
	
	@SuppressWarnings("deprecation")
    @Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // The wrapper must exist before any later callback runs, because every other override uses
	    // mWrapper without a null check; onCreate is the first of them in the lifecycle.
	    mWrapper = createWrapper();
        if (mWrapper == null) {
    	    mWrapper = new PreferenceActivityWrapper(this);
        }
	    mWrapper.onCreate(savedInstanceState);
	}
	
	/**
	 * Default hook returning null, which makes onCreate fall back to the default wrapper.
	 */
	protected PreferenceActivityWrapper createWrapper() {return null;};

	@Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mWrapper.onPostCreate(savedInstanceState);
    }
	
	@Override
    protected void onRestart() {
		super.onRestart();
		mWrapper.onRestart();
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mWrapper.onBackPressed();
	}
    
    @Override
	protected void onStop() {
		super.onStop();
		mWrapper.onStop();
    }
	
	@Override
    protected void onResume() {
    	super.onResume();
    	mWrapper.onResume();
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	mWrapper.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWrapper.onDestroy();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mWrapper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void superFinishFromChild(Activity child) {
	}

	@Override
	public void superOnBackPressed() {
		// Reaches the platform Back directly, bypassing onBackPressed so the wrapper is not
		// notified a second time.
		super.onBackPressed();
	}

	@Override
	public boolean superOnKeyDown(int keyCode, KeyEvent event) {
		// Reports the key as not handled.
		return false;
	}

	@Override
	public boolean superOnKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public CharSequence getListEmptyMessage() {
		return null;
	}

	@Override
	public boolean isEntryPoint() {
		return false;
	}
	
	@Override
	public boolean isMainPoint() {
		return false;
	}
}
