/*
 * Converts one character to its pinyin by binary search over a raw resource of sorted hanzi lines,
 * returning the line at the same index in a parallel raw resource of pinyin. Both lists are static
 * and loaded lazily, once per process, through mContext. The constructor must run before the first
 * Char2Py call, because the loading methods read resources through the static context it stores.
 * Single-byte characters skip the lookup and come back lower-cased.
 */
package org.welsalor.fmbase.util;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.welsalor.fmbase.R;

public class HzToPy {
    // 优化点1.先读取出汉字的拼音列表2.对列表中的汉字通过二分查找得到关系
    private static ArrayList<String> sortedHzList = null;
    private static ArrayList<String> sortedPyList = null;
    private static Context mContext;

    /**
     * Every new instance overwrites the shared context, but the lists are read only once and later
     * instances reuse them.
     */
    public HzToPy(Context context) throws IOException {
        mContext = context;
        if (sortedHzList == null) {
            ensureSortedHzList();
        }
        if (sortedPyList == null) {
            ensureSortedPyList();
        }
    }

    private static void ensureSortedHzList() throws IOException {
        if (sortedHzList == null) {
            // 读入已排序的汉字列表
            Resources res = mContext.getResources();
            InputStream hz = res.openRawResource(R.raw.sortedhz);
            InputStreamReader hzReader = new InputStreamReader(hz);
            BufferedReader brHz = new BufferedReader(hzReader);
            sortedHzList = new ArrayList<String>();
            String sLine = null;
            while ((sLine = brHz.readLine()) != null) {
                sortedHzList.add(sLine);
            }
        }
    }

    private static void ensureSortedPyList() throws IOException {
        if (sortedPyList == null) {
            // 读入与汉字列表按行对应的拼音列表
            Resources res = mContext.getResources();
            InputStream py = res.openRawResource(R.raw.sortedpy);
            InputStreamReader pyReader = new InputStreamReader(py);
            BufferedReader brPy = new BufferedReader(pyReader);
            sortedPyList = new ArrayList<String>();
            String sLine = null;
            while ((sLine = brPy.readLine()) != null) {
                sortedPyList.add(sLine);
            }
        }
    }

    /**
     * 将一个汉子字符转换为对应的拼音
     * 传入的字符为一个汉字或者英文字符 汉子，对应拼音；英文字符，返回小写英文字符
     *
     * @param c
     * @return String
     * @throws IOException
     */
    public static String Char2Py(char c) throws IOException {
        String strch = null;
        String sChar = String.valueOf(c);
        byte[] b = sChar.getBytes("UTF-8");
        // ASCII encodes to one byte in UTF-8 and a CJK ideograph to three, so 'A' returns "a". A
        // two-byte character such as 'é' also goes to the search, and when it is not found it
        // yields "".
        if (b.length != 1) {// 如果不是单字节字符 , 按中文字符处理
            boolean isFindPy = false;
            // 利用二分查找提高匹配效率
            int nIndex1 = 0;
            ensureSortedHzList();
            int nIndex2 = (sortedHzList.size() - 1);
            while (nIndex1 <= nIndex2) {
                // For example, with 5 entries the first probe is (4 + 0) / 2 = 2.
                int nIndex = (nIndex2 + nIndex1) / 2;
                int mResult = sortedHzList.get(nIndex).compareTo(sChar);
                if (mResult < 0) {
                    nIndex1 = nIndex + 1;
                } else if (mResult > 0) {
                    nIndex2 = nIndex - 1;
                } else {
                    // On an exact match the pinyin at the same index is appended to the empty
                    // string and the loop stops, so at most one entry is returned.
                    if (!isFindPy) {
                        isFindPy = true;
                        strch = "";
                    }
                    ensureSortedPyList();
                    strch += sortedPyList.get(nIndex);
                    break;
                }
            }
            // A multi-byte character absent from the list yields an empty string rather than null.
            if (strch == null)
                strch = "";
        } else
            strch = sChar.toLowerCase();// 否则判断为字符 ,返回字符小写

        return strch;
    }

    /**
     * 判断传入的字符是否是汉字
     *
     * @param c
     * @return boolean
     */
    public static boolean isHzChar(char c) {
        // Covers U+4E00 to U+9FA5 of the CJK Unified Ideographs block. Char2Py does not call this
        // and decides by UTF-8 byte length instead.
        if (c >= '\u4e00' && c <= '\u9fa5')
            return true;
        else
            return false;
    }

}
