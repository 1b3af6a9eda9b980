/*
 * Formats integers with DecimalFormat pattern 00, so 7 becomes 07 and 123 stays 123.
 */
package org.welsalor.base.calendar;

import java.text.DecimalFormat;

public class NumberHelper {
	/**
	 * 保证输出总是占用2个整数位,不足的地方补0
	 */
    public static String LeftPad_Tow_Zero(int day) {  
    	DecimalFormat df=new DecimalFormat("00");
		return df.format(day);
    }  
}
