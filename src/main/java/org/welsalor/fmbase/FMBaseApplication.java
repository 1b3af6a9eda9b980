/*
 * Base application that also acts as an ApplicationHandler and builds its wrapper from itself.
 */
package org.welsalor.fmbase;

import org.welsalor.base.ApplicationHandler;
import org.welsalor.base.BaseApplicationWrapper;
import org.welsalor.gdbase.core.GDBaseApplication;

public abstract class FMBaseApplication extends GDBaseApplication implements ApplicationHandler {
	@Override
	protected BaseApplicationWrapper createWrapper() {
		return new BaseApplicationWrapper(this);
	}
}
