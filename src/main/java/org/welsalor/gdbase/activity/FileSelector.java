// File or folder selector (layout file_selector) on FileSelectorWrapper; the bar item goes to
// the SD card.
package org.welsalor.gdbase.activity;

import android.os.Bundle;

import org.welsalor.base.activity.ActivityWrapper;
import org.welsalor.base.activity.FileSelectorWrapper;
import org.welsalor.gdbase.R;
import org.welsalor.gdbase.other.GDTextActionBarItem;

public class FileSelector extends BaseGDListActivity {

	@Override
	protected ActivityWrapper createWrapper() {
		return new FileSelectorWrapper(this);
	}

	@Override
	public int createLayout() {
		// This layout must still hold the android.R.id.list ListView that BaseGDListActivity looks
		// up.
		return R.layout.file_selector;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added after super.onCreate, once the bar exists; its click reaches the wrapper through
		// onActionBarItemClicked.
		addActionBarItem(getGDActionBar().newActionBarItem(GDTextActionBarItem.class)
			.setContentDescription(R.string.sdcard));
	}
}
