package com.talsatia.application;

/**
 * A file date as FileSystemUtils.GetFileDate fills it from java.util.Date's getters: year since
 * 1900, month 0-11, day of the month, then hour, minute and second.
 */
public final class KrmDate {
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;
}
