/*
 * Orders file items by size, smaller first, and falls back to the inherited name comparison when
 * the two sizes are equal, so files of equal size are still ordered by name.
 */
package org.welsalor.fmbase.util;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.welsalor.fmbase.adapter.FileItem;

class FileComparatorBySize extends FileComparator
{
    private static final String TAG = "FileComparatorBySize";

    public FileComparatorBySize(Context context) throws IOException
    {
        super(context);
    }

    @Override
    public int compare(FileItem object1, FileItem object2)
    {
        // Stays 1 if compareString throws on equal sizes, placing the first item after the second.
        int retVal = 1;

        long l1 = object1.getSize();
        long l2 = object2.getSize();
        if (l1 != l2)
        {
            // Sizes 3 and 10 give -1; only the sign is kept, so the long values are never
            // subtracted and narrowed to int.
            retVal = l1 > l2 ? 1 : -1;
        }
        else
        {// if size is same, use name to comparison
            String s1 = object1.getFile().getName();
            String s2 = object2.getFile().getName();
            try
            {
                retVal = compareString(s1, s2);
            }
            catch (java.io.UnsupportedEncodingException e)
            {
                Log.e(TAG, "UnsupportedEncodingException in FileComparatorBySize");
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return retVal;
    }
}
