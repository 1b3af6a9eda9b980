/*
 * Lists zip and gzip files. When the media provider's files table exists, it queries that table
 * for either MIME type and fills the list at once. Otherwise it asks the shared scan for both
 * types and is filled when the scan calls onFinished.
 */
package org.welsalor.fmbase.category;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

public class ArchiveFileCategory extends AbstractFileCategory implements
		AbstractFileCategory.FileCollectorListener {

	public ArchiveFileCategory(final Context context, final int icon,
			final int name) {
		super(context, icon, name);
	}

	@Override
	public boolean isLazyLoad() {
		return !mSupportFilesQuery;
	}

	@Override
	public void onFinished() {
		updateCount(mFileList.size());
		mLoadFinished = true;
	}

	@Override
	protected void updateFileList() {
		if (mSupportFilesQuery) {
			final Uri uri = Uri.parse("content://media/external/file");
			final Cursor cursor = mContext
					.getContentResolver()
					.query(uri,
							new String[] { "_data" },
							"mime_type=? or mime_type=?",
							new String[] { "application/zip", "application/gzip" },
							null);
			// Column 0 is the projected _data column, so each row gives a file path.
			while (cursor != null && cursor.moveToNext()) {
				mFileList.add(new File(cursor.getString(0)));
			}
		} else {
			mLoadFinished = false;
			collectFilesByMimeType(this, "application/zip", "application/gzip");
		}
	}
}
