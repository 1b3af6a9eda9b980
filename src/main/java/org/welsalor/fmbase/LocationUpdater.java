/*
 * Renders the location history as a breadcrumb path in the file browser's location label.
 * onHistoryUpdated walks the history iterator and prepends one segment per location, so each later
 * entry lands left of earlier ones. It stops at the first file system location or at an unknown
 * type, and writes the result to mLocation.
 */
package org.welsalor.fmbase;

import android.view.View;

import java.io.File;
import java.util.ListIterator;

import org.welsalor.fmbase.activity.FileBrowser;

public class LocationUpdater implements org.welsalor.fmbase.LocationHistory.OnHistoryUpdatedListener
{
    private FileBrowser mFileBrowser;
    private StorageManager msManager = null;

    public LocationUpdater(FileBrowser fileBrowser)
    {
        mFileBrowser = fileBrowser;
        msManager = StorageManager.me(null);
    }
    public void onHistoryUpdated(LocationHistory lh)
    {
        StringBuilder sbpath = new StringBuilder();
        ListIterator<Location> itrLocation = lh.getIterator();
        while (itrLocation.hasNext())
        {
            Location l = itrLocation.next();
            if (l.getType() == 0)
            {
                // a file system location is the root of the shown path
                File f = new File(l.getData());
                // The root "/" is used as is, while any other root path gets a trailing slash so
                // later segments join onto it.
                sbpath.insert(0, f.getAbsolutePath().equalsIgnoreCase("/") ? f.getAbsolutePath() : f.getAbsolutePath() + "/");
                break;
            }
            else if (1 == l.getType())
            {
                File f = new File(l.getData());
                if (f != null)
                {
                    // Names over 21 characters keep their first 18 plus "...", so a 25-character
                    // name shows as 18 characters and ".../".
                    if (f.getName().length() > 21)
                    {
                        sbpath.insert(0, f.getName().subSequence(0, 18) + ".../");
                    }
                    else
                    {
                        sbpath.insert(0, f.getName() + "/");
                    }
                }
            }
            else if (2 == l.getType())
            {
                if (l.getData() != null)
                {
                    File f = new File(l.getData());
                    if (f != null)
                    {
                        String lname = String.format(
                                mFileBrowser.getString(R.string.hb_search_fmt), l.getExtra());
                        // This is the overflow beyond 21 characters. A 26-character label gives 5,
                        // so the search text loses 8 characters before the too-long format is
                        // applied.
                        int difflength = lname.length() - 21;
                        if (difflength > 0)
                        {
                            String newname = (String) (l.getExtra().subSequence(0, l.getExtra()
                                    .length()
                                    - (difflength + 3)));
                            lname = String.format(mFileBrowser.getString(R.string.hb_search_fmt_too_long),
                                    newname);
                        }
                        sbpath.insert(0, lname + "/");
                    }
                }
            }
            else
            {
                break;
            }
        }

        String path = sbpath.toString();
        // An empty path leaves the label's current text and visibility unchanged.
        if (path != null && path.length() > 0) {
            mFileBrowser.mLocation.setVisibility(View.VISIBLE);
            mFileBrowser.mLocation.setText(path);
        }
    }
}
