package org.welsalor.fmbase.util;

import android.content.Context;

import java.io.IOException;
import java.util.Comparator;

import org.welsalor.fmbase.adapter.FileItem;

/**
 * Base for file sorting; subclasses implement compare() and share compareString() for name-style
 * ordering with PinYin for Chinese characters.
 */
public abstract class FileComparator implements Comparator<FileItem>
{
	/**
	 * Shared by every instance; created once by the first constructor call and reused after that.
	 */
	private static HzToPy mHz2Py = null;
	protected Context mContext = null;

	public FileComparator(Context context) throws IOException
	{
		mContext = context;
		// Only the first construction builds HzToPy; a failure throws IOException and leaves it
		// null, so the next construction tries again.
		if (mHz2Py == null)
		{
			mHz2Py = new HzToPy(mContext);
		}
	}

	/**
	 * Compares letters ignoring case first, then by case; two Chinese
	 * characters are compared by their PinYin.
	 * 
	 * @param s1
	 * @param s2
	 * @return 0:equals, 1:first string is after second string, -1:first string
	 *         is before second string
	 * @throws IOException
	 */
	public int compareString(String s1, String s2) throws IOException
	{
		if (s1 == null && s2 == null)
		{
			return 0;
		}
		else if (s1 == null && s2 != null)// null is before non-null
		{
			return -1;
		}
		else if (s1 != null && s2 == null)
		{
			return 1;
		}

		int len1 = s1.length();
		int len2 = s2.length();
		if (len1 == 0 && len2 == 0)
		{
			return 0;
		}
		else if (len1 != 0 && len2 == 0)// empty is before non-empty
		{
			return 1;
		}
		else if (len1 == 0 && len2 != 0)
		{
			return -1;
		}
		else
		{// get a longer string to check
			int count = len1 > len2 ? len1 : len2;
			// Runs to the longer length so that a string that is a prefix of the other sorts
			// first, e.g. "ab" before "abc".
			for (int index = 0; index < count; ++index)
			{
				if (index == len1 && index < len2)
				{// if end of first string then the first is before the second
					return -1;
				}
				else if (index < len1 && index == len2)
				{// if end of second string then the first is next the second
					return 1;
				}
				char ch1 = s1.charAt(index);
				char ch2 = s2.charAt(index);
				char lc1 = ch1;
				char lc2 = ch2;
				// Letters are folded to lower case first so "a" and "B" order as a < b; case only
				// decides when the folded characters match.
				if (Character.isLetter(ch1))// if first is letter
				{
					// convert it to lower case
					lc1 = Character.toLowerCase(ch1);
				}
				if (Character.isLetter(ch2))// if second is letter
				{
					// convert it to lower case
					lc2 = Character.toLowerCase(ch2);
				}
				// compare two character
				if (lc1 != lc2)
				{// two character are not same
					// A non-Chinese character against a Chinese one falls back to character code
					// order.
					if (!HzToPy.isHzChar(lc1) || !HzToPy.isHzChar(lc2))
					{// if either is not a Chinese character compare by character code
						if (lc1 > lc2)
						{
							return 1;
						}
						else
						{
							return -1;
						}
					}
					else
					{// if both are Chinese characters compare by PinYin
						try
						{
							String py1 = HzToPy.Char2Py(lc1);
							String py2 = HzToPy.Char2Py(lc2);
							int retVal = py1.compareTo(py2);
							// Same PinYin but different characters falls back to character code,
							// so the result is never 0 for different characters.
							if (retVal == 0)
							{// two Characters may have same PinYin
								if (lc1 > lc2)
								{
									return 1;
								}
								else
								{
									return -1;
								}
							}
							return retVal;
						}
						catch (Exception e)
						{// if PinYin lookup fails go on with the next character
							// A failed lookup skips this position; if every later position
							// matches, the strings compare as equal.
							continue;
						}
					}
				}
				else if (ch1 != ch2)
				{// same letter in different case
					if (ch1 > ch2)
					{
						return 1;
					}
					else
					{
						return -1;
					}
				}
			}// for (int index = 0; index < count; ++index)
		}// end of else comparison two strings

		// Reached only when both strings have the same length and every position matched or was
		// skipped.
		return 0;
	}
}
