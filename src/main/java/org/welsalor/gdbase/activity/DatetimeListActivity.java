// Saved times list on DatetimeListActivityWrapper; entries open in DatetimeEditActivity.
package org.welsalor.gdbase.activity;

import org.welsalor.base.activity.ActivityWrapper;
import org.welsalor.base.activity.DatetimeListActivityWrapper;

/**
 * TemplateListActivity is the parent, but overriding createWrapper here replaces whichever wrapper
 * that class would pick.
 */
public class DatetimeListActivity extends TemplateListActivity {

	@Override
	protected ActivityWrapper createWrapper() {
		return new DatetimeListActivityWrapper(this) {
			@Override
			protected Class getDateTimeEditActivityClass() {
				return DatetimeEditActivity.class;
			}
		};
	}
}
