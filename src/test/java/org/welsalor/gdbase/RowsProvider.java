// A content provider for the pickers' tests: answers a query whose projection matches its columns
// with its rows, and any other query with no rows.
package org.welsalor.gdbase;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Arrays;

public class RowsProvider extends ContentProvider {
	/**
	 * Static so a test can set them before the system creates the provider.
	 */
	static String[] columns;
	static Object[][] rows;

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(projection);
		// Any other projection gets an empty cursor; matching rows need one value per column, or
		// addRow throws.
		if (Arrays.equals(projection, columns))
			for (Object[] r : rows)
				c.addRow(r);
		return c;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
