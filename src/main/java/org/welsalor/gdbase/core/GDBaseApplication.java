/*
 * Application class that creates its wrapper after GreenDroid's own setup and passes startup to
 * it. A subclass can override createWrapper to supply a different wrapper.
 */
package org.welsalor.gdbase.core;

import greendroid.app.GDApplication;

import org.welsalor.base.BaseApplicationWrapper;

public class GDBaseApplication extends GDApplication {
	private BaseApplicationWrapper mWrapper;
	
	protected BaseApplicationWrapper createWrapper() {
		return new BaseApplicationWrapper(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mWrapper = createWrapper();

		mWrapper.onCreate();
	}
}
