/*
 * Orders file items by file name alone, handing both names to the inherited compareString, so
 * letters compare ignoring case first, then by case, and two Chinese characters compare by PinYin.
 */
package org.welsalor.fmbase.util;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.welsalor.fmbase.adapter.FileItem;

class FileComparatorByName extends FileComparator
{
	private static final String TAG = "FileComparatorByName";

	public FileComparatorByName(Context context) throws IOException
	{
		super(context);
	}

	@Override
	public int compare(FileItem object1, FileItem object2)
	{
		String s1 = object1.getFile().getName();
		String s2 = object2.getFile().getName();
		try
		{
			return compareString(s1, s2);
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			Log.e(TAG, "UnsupportedEncodingException in FileComparatorByName");
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Reached only when compareString throws; the pair is then reported as first after second.
		return 1;
	}
}
