/*
 * Lists APK files. When the media provider's files table exists, it queries that table by the
 * package MIME type and fills the list at once. Otherwise it requests that type from the shared
 * scan and is filled when the scan calls onFinished.
 */
package org.welsalor.fmbase.category;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

public class ApkFileCategory extends AbstractFileCategory implements
		AbstractFileCategory.FileCollectorListener {

	public ApkFileCategory(final Context context, final int icon,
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
			final Cursor cursor = mContext.getContentResolver()
					.query(uri,
							new String[] { "_data" },
							"mime_type=?",
							new String[] { "application/vnd.android.package-archive" },
							null);
			// Column 0 is the single projected _data column, the file path.
			while (cursor != null && cursor.moveToNext()) {
				mFileList.add(new File(cursor.getString(0)));
			}
		} else {
			mLoadFinished = false;
			collectFilesByMimeType(this, "application/vnd.android.package-archive");
		}
	}
}
