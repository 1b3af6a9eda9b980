/*
 * Fills the list with the path of every video that the media provider lists on external storage,
 * with no filter; unlike the scan-backed categories, it has no fallback.
 */
package org.welsalor.fmbase.category;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class VideoFileCategory extends AbstractFileCategory {

	public VideoFileCategory(final Context context, final int icon,
			final int name) {
		super(context, icon, name);
	}

	@Override
	protected void updateFileList() {
		final Uri uri = MediaStore.Video.Media.getContentUri("external");
		// Only DATA is projected, so getString(0) is the file path.
		final Cursor cursor = mContext.getContentResolver().query(uri,
				new String[] { MediaStore.Video.Media.DATA }, null, null, null);
		while (cursor != null && cursor.moveToNext()) {
			mFileList.add(new File(cursor.getString(0)));
		}
	}
}
