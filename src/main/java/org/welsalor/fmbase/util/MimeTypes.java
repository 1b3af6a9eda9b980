package org.welsalor.fmbase.util;

import java.util.HashMap;
import java.util.Map;

/**
 * One map serves two lookups: extension to mime type and mime type to default folder, depending on
 * what callers put in.
 */
public class MimeTypes {

    //Generic MimeTypes class for having a generic mime type structure with extension/filetype name
    private Map<String, String> mMimeTypes = null;

    public MimeTypes() {
        if (mMimeTypes == null) {
            mMimeTypes = new HashMap<String, String>();
        }
    }

    /**
     * The first argument is the map key, so a later put with the same key replaces the earlier
     * value.
     */
    public void put(String extension, String mimeType) {
        mMimeTypes.put(extension, mimeType);
    }

    //It will return the filetype corresponding to filename
    public String getMimeType(String filename) {

        String extension = FileUtil.getExtension(filename);

        Log.d("tag", "=========================" + extension);
        String mimetype = mMimeTypes.get(extension);
        if (mimetype == null) {
            // Unknown extensions map to this fixed marker string instead of null.
            mimetype = "fileBrowserNoMimetype";
        }

        Log.d("tag", "=========================" + mimetype);
        return mimetype;
    }

    //It will return the filetype corresponding to extension
    public String getMimeTypeFromExtension(String extension) {
        Log.d("tag", "=========================" + extension);
        String mimetype = mMimeTypes.get(extension);
        if (mimetype == null) {
            mimetype = "fileBrowserNoMimetype";
        }

        Log.d("tag", "=========================" + mimetype);
        return mimetype;
    }

    //It will return the default folder corresponding with filetype
    public String getDefaultFolderOfMimeType(String mimetype) {
        // Unlike the other lookups this returns null when nothing is mapped.
        return mMimeTypes.get(mimetype);
    }
}
