// One t_alarm row (repeat rule) as AlarmEditActivityWrapper saves it through AlarmDao.
package org.welsalor.base.other;

/**
 * Fields are public and unchecked; zero and null are their defaults.
 */
public class AlarmInfo {
	public long id;
	public int repeatType;
	public String weeks;
	public long startDateTime;
	public int endDateType;
	public int endCount;
	public int repeatCount;
	public long endDate;
	public String summary;
	public int monthType;
}
