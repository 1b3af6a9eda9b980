package org.welsalor.fmbase;

import android.content.Context;
import android.os.Message;
import android.os.PowerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welsalor.fmbase.activity.FileBrowser;
import org.welsalor.fmbase.util.Log;

public class SearchThread extends Thread {
    public final static String TAG = "SearchThread";
    public boolean mStop = false;

    private SearchMatcher mMatcher = new SearchMatcher();

    private Context mContext;
    
    private FileBrowser.BrowserHandler mEH;
    
    protected PowerManager.WakeLock mWakeLock;
    
    boolean mResume = true;

    private ArrayList<File> mfileArray = new ArrayList<File>();
    
    public SearchThread(Context context, FileBrowser.BrowserHandler h) {
        super();
        mContext = context;
        mEH = h;
        threadInt();
    }

    private void threadInt() {
        PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        mWakeLock =
            pm.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE,
            TAG);
    }

    /**
     * Also sets mResume so a waiting search is not left paused while stopping.
     */
    public void toStop() {
        mResume = true;
        mStop = true;
    }
    
    public void onSearchResult() {
        Message msg = mEH.obtainMessage(FileBrowser.SEARCH_RESULT_MSG, 0, 0, null);
        mEH.sendMessage(msg);
    }    

    private void onSearchError() {
        Message msg = mEH.obtainMessage(FileBrowser.SEARCH_RESULT_MSG, 0, 0, null);
        mEH.sendMessage(msg);
    }
    
    private void onSearchResultToomach() {
        Message msg = mEH.obtainMessage(FileBrowser.SEARCH_RESULT_TOOMACH_MSG, 0, 0, null);
        mEH.sendMessage(msg);
    }
    
    /**
     * Collects the files under the specified directory and its subdirectories
     * whose names match the pattern; the result is read with getFileArray().
     * 
     * @param path the root directory you want to check.
     * @param pattern the text a file name has to contain
     */
    public void getFiles(File path, String pattern) {
        // Only contain matching is used here; mPattern is never set, so the regex type would never
        // match.
        mMatcher.setMatchType(SearchMatcher.MATCH_TYPE_CONTAIN);
        mMatcher.setPattern(pattern);
        searchInDir(path);
    }

    private void searchInDir(File file) {
        // Reports through the same message code as a finished search, so the handler cannot tell a
        // bad root from an empty result.
        if (file == null || !file.isDirectory()) {
            onSearchError();
            return;
        }
        // Hidden directories are neither listed nor searched, including a hidden root passed to
        // getFiles.
        if (file.isHidden()) {
            return;
        }
        // Checked before listing as well as before each add, so a deep tree stops descending once
        // more than 10000 matches are held; the list can reach 10001 entries.
        if (mfileArray.size() > FileBrowser.SEARCH_RESULT_MAX_NUM) {
            onSearchResultToomach();
            return;
        }
        
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        // Setting mStop ends the loop at every level of recursion, leaving the matches found so
        // far in the list.
        for (int i = 0; i < files.length && !mStop; i++) {
            if (files[i].isHidden()) {
                continue;
            }

            String name = files[i].getName();
            boolean bContained = mMatcher.isMatch(name);
            if (bContained) {
                if (mfileArray.size() > FileBrowser.SEARCH_RESULT_MAX_NUM) {
                    onSearchResultToomach();
                    return;
                }
                mfileArray.add(files[i]);
            }

            // A directory is tested against the pattern itself before its contents are searched,
            // so matching folders appear in the results.
            if (files[i].isDirectory()) {
                searchInDir(files[i]);
            }
        }
    }

    /**
     * Returns the live list, not a copy; it keeps growing while the thread runs.
     */
    public ArrayList<File> getFileArray() {
        return mfileArray;
    }
    
    /**
     * Permit various match mechanisms.
     * MATCH_TYPE_CONTAIN : string contains sub-string(case insensitive)
     * MATCH_TYPE_REGEX: regular expression matches
     */
    private class SearchMatcher {
        public static final int MATCH_TYPE_CONTAIN = 0;
        public static final int MATCH_TYPE_REGEX = 1;

        private String msPattern = null;
        private Pattern mPattern = null;
        private int miType = MATCH_TYPE_CONTAIN;

        public SearchMatcher() {
        }

        public void setPattern(String s) {
            // An empty or null pattern keeps the previous one; if none was ever set, isMatch
            // returns false for every name.
            if (s == null || s.length() == 0) {
                Log.e(TAG, "invalid pattern in setPattern");
                return;
            }
            msPattern = s;
        }
        
        public void setMatchType(int type) {
            if (type != MATCH_TYPE_CONTAIN && type != MATCH_TYPE_REGEX) {
                Log.e(TAG, "invalid type in setMatchType");
                return;
            }
            miType = type;
        }

        private boolean isMatchByRegex(String string) {
            if (mPattern != null) {
                Matcher m = mPattern.matcher(string);
                if (m.find()) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }

        private boolean isMatchByContain(String string) {
            if (string == null || string.length() == 0) {
                return false;
            }
            // Both sides are lower-cased with the default locale, making the test
            // case-insensitive.
            return string.toLowerCase().contains(msPattern.toLowerCase());
        }

        private boolean isMatch(String string) {
            boolean result = false;

            if (msPattern == null) {
                Log.e(TAG, "invalid mspattern in isMatch");
                return result;
            }
            if (miType == MATCH_TYPE_CONTAIN) {
                result = isMatchByContain(string);
            } else if (MATCH_TYPE_REGEX == miType) {
                result = isMatchByRegex(string);
            } else {
                Log.e(TAG, "invalid type value in isMatch");
                result = false;
            }
            
            return result;
        }
    }
}
