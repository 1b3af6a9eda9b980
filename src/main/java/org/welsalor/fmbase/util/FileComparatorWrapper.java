/*
 * Wraps another FileComparator and negates its result when descending order is asked for, so one
 * set of comparators serves both directions.
 */
package org.welsalor.fmbase.util;

import android.content.Context;

import java.io.IOException;

import org.welsalor.fmbase.adapter.FileItem;

public class FileComparatorWrapper extends FileComparator {
    private FileComparator mComparator = null;
    private boolean mAscending = false;

    public FileComparatorWrapper(Context context, FileComparator fc, boolean asc) throws IOException {
        super(context);
        mComparator = fc;
        mAscending = asc;
    }

    @Override
    public int compare(FileItem object1, FileItem object2) {
        int res = mComparator.compare(object1, object2);
        if (!mAscending) {
            // An inner result of -1 becomes 1, putting the first item after the second.
            res = -res;
        }
        return res;
    }
}
