// Saved time editor on DatetimeEditActivityWrapper.
package org.welsalor.gdbase.activity;

import org.welsalor.base.activity.ActivityWrapper;
import org.welsalor.base.activity.DatetimeEditActivityWrapper;

/**
 * DatetimeListActivity names this class to its wrapper to open entries; the editing itself is done
 * by the wrapper.
 */
public class DatetimeEditActivity extends EditableActivity {

	@Override
	protected ActivityWrapper createWrapper() {
		return new DatetimeEditActivityWrapper(this);
	}
}
