/*
 * Builds the comparator for one of four sort keys (name, size, type or time) and wraps it in a
 * FileComparatorWrapper that applies the requested direction. Callers get null instead of an
 * exception when the context is null, the key is unknown, or construction throws IOException.
 */
package org.welsalor.fmbase.util;

import android.content.Context;

import java.io.IOException;

public class FileComparatorFactory {
    private static final String TAG = "FileComparatorFactory";

    public static final int SORT_BY_NAME = 0;
    public static final int SORT_BY_SIZE = 1;
    public static final int SORT_BY_TYPE = 2;
    public static final int SORT_BY_TIME = 3;

    public static FileComparator createComparator(Context ctx, int type, boolean asc) {
        FileComparator retVal = null;
        // Checked before any construction, since each comparator's base constructor hands the
        // context to HzToPy.
        if (ctx == null) {
            android.util.Log.e(TAG, "context is null in createComparator");
            return retVal;
        }
        FileComparator comparator = null;
        try {
            switch (type) {
                case SORT_BY_NAME:// sort by name
                    comparator = new FileComparatorByName(ctx);
                    break;
                case SORT_BY_SIZE:// sort by size
                    comparator = new FileComparatorBySize(ctx);
                    break;
                case SORT_BY_TYPE:// sort by type
                    comparator = new FileComparatorByType(ctx);
                    break;
                case SORT_BY_TIME:
                    comparator = new FileComparatorByTime(ctx);
                    break;
                default:
                    android.util.Log.e(TAG, "unknown type");
                    break;
            }
            // An unknown type leaves comparator null after the switch; type 4, for example, logs
            // "unknown type" and returns null.
            if (comparator == null) {
                return retVal;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return retVal;
        }

        try {
            // The wrapper is itself a FileComparator, so building it also runs the base
            // constructor and can throw IOException.
            retVal = new FileComparatorWrapper(ctx, comparator, asc);
        } catch (IOException e) {
            e.printStackTrace();
            retVal = null;
        }

        return retVal;
    }
}
