// Contacts picker: phone contacts to tick; OK returns the names (_name_) and phones (_value_) as
// ';'-joined lists, as ActivityHelper.parseContacts reads them.
package org.welsalor.gdbase.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import greendroid.widget.ActionBarItem;

import java.util.ArrayList;
import java.util.List;

import org.welsalor.gdbase.R;
import org.welsalor.gdbase.other.GDTextActionBarItem;

/**
 * Shows every phone row sorted by display name, with the name and number on two lines and a check
 * box each, and returns the ticked rows when the action bar button is pressed.
 */
public class SelectContactsActivity extends BaseGDListActivity {
	/**
	 * mNames and mPhones fill in cursor order alongside the adapter rows, so one list position
	 * indexes all three the same way.
	 */
	private List<String> mNames = new ArrayList<String>();
	private List<String> mPhones = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> rows = new ArrayList<String>();
		Cursor c = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		// The null check covers a query that returns no cursor, and the list then stays empty.
		while (c != null && c.moveToNext()) {
			mNames.add(c.getString(0));
			mPhones.add(c.getString(1));
			rows.add(c.getString(0) + "\n" + c.getString(1));
		}
		if (c != null)
			c.close();
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rows));
		// The only action bar item is a text button labelled OK, and any click on the bar
		// confirms.
		addActionBarItem(getGDActionBar().newActionBarItem(GDTextActionBarItem.class)
			.setContentDescription(R.string.ok));
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		StringBuilder names = new StringBuilder();
		StringBuilder phones = new StringBuilder();
		SparseBooleanArray checked = getListView().getCheckedItemPositions();
		for (int i = 0; i < mNames.size(); i++) {
			if (checked.get(i)) {
				// The separator goes before every entry but the first: ticking rows 0 and 2 of
				// A/1, B/2, C/3 gives names A;C and phones 1;3.
				if (phones.length() > 0) {
					names.append(';');
					phones.append(';');
				}
				names.append(mNames.get(i));
				phones.append(mPhones.get(i));
			}
		}
		Intent data = new Intent();
		// Nothing ticked answers no lists at all, which the input shows as "not selected".
		if (phones.length() > 0) {
			data.putExtra("_name_", names.toString());
			data.putExtra("_value_", phones.toString());
		}
		setResult(RESULT_OK, data);
		finish();
		return true;
	}
}
