/*
 * Lists documents of five MIME types: plain text, PDF, Word, Excel and PowerPoint. When the media
 * provider's files table exists, it queries that table and fills the list at once. Otherwise it
 * asks the shared scan for the same five types and is filled when the scan calls onFinished.
 */
package org.welsalor.fmbase.category;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

public class DocFileCategory extends AbstractFileCategory implements
		AbstractFileCategory.FileCollectorListener {

	public DocFileCategory(final Context context, final int icon, final int name) {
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
							"mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=?",
							new String[] { "text/plain", "application/pdf",
									"application/msword",
									"application/vnd.ms-excel",
									"application/mspowerpoint" }, null);
			// Column 0 is the projected _data column, the file path.
			while (cursor != null && cursor.moveToNext()) {
				mFileList.add(new File(cursor.getString(0)));
			}
		} else {
			mLoadFinished = false;
			collectFilesByMimeType(this, "text/plain", "application/pdf",
					"application/msword", "application/vnd.ms-excel",
					"application/mspowerpoint");
		}
	}
}
