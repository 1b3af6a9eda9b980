/*
 * Orders file items with plain files ahead of folders, folders by name, and files by the string
 * from getType, using names to break ties between files of the same type; every string comparison
 * goes through the inherited compareString.
 */
package org.welsalor.fmbase.util;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.welsalor.fmbase.adapter.FileItem;

class FileComparatorByType extends FileComparator {
    private static final String TAG = "FileComparatorByType";

    public FileComparatorByType(Context context) throws IOException {
        super(context);
    }

    @Override
    public int compare(FileItem object1, FileItem object2) {
        // Stays 1 if a name or type comparison throws.
        int retVal = 1;
        boolean isFolder1 = object1.getFile().isDirectory();
        boolean isFolder2 = object2.getFile().isDirectory();
        String s1, s2;
        if (isFolder1 && isFolder2) {
            s1 = object1.getFile().getName();
            s2 = object2.getFile().getName();
            try {
                retVal = compareString(s1, s2);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (isFolder1 && !isFolder2) {
            // A folder is placed after a file, so in ascending order files come first.
            retVal = 1;
        } else if (!isFolder1 && isFolder2) {
            retVal = -1;
        } else {
            // Type strings are compared the same way as names, so a null type sorts before a
            // non-null one and an empty type before a non-empty one.
            s1 = object1.getType();
            s2 = object2.getType();
            try {
                retVal = compareString(s1, s2);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only files of equal type reach the name comparison.
            if (retVal == 0) {
                s1 = object1.getFile().getName();
                s2 = object2.getFile().getName();
                try {
                    retVal = compareString(s1, s2);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return retVal;
    }
}
