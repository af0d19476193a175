/*
 * Turns the current row of an Android Cursor into diary model objects. Night and Awakening look
 * columns up by the names in Sleepcare.Diary and parse their text into numbers, while
 * SleepParameter reads four columns by position, so its query must select them in that order.
 */
package nl.uu.science.sleepcare.storage;

import android.database.Cursor;

import nl.uu.science.sleepcare.tool.diary.datamodel.Awakening;
import nl.uu.science.sleepcare.tool.diary.datamodel.Night;
import nl.uu.science.sleepcare.tool.diary.datamodel.SleepParameter;
import nl.uu.science.storage.DataConversion;

public class Factory {
	
	/**
	 * Returns null for a null cursor; otherwise the cursor must sit on a row, and a NULL or
	 * non-numeric value in a numeric column makes parseInt or parseLong throw
	 * NumberFormatException.
	 */
	public static Night createNight(Cursor c) {
        if (c != null) {
        	// COMPLETE maps to true only when it parses to 1, so 0 or 2 both give false.
        	return new Night(Integer.parseInt(c.getString(c.getColumnIndex(Sleepcare.Diary.Nights._ID))), 
        					 Integer.parseInt(c.getString(c.getColumnIndex(Sleepcare.Diary.Nights.FROM_DAY_NR))), 
        					 DataConversion.SQLite2JavaTime(Long.parseLong(c.getString(c.getColumnIndex(Sleepcare.Diary.Nights.FROM_DATE)))), 
        					 Integer.parseInt(c.getString(c.getColumnIndex(Sleepcare.Diary.Nights.TO_DAY_NR))), 
        					 DataConversion.SQLite2JavaTime(Long.parseLong(c.getString(c.getColumnIndex(Sleepcare.Diary.Nights.TO_DATE)))), 
        					 DataConversion.SQLite2JavaTime(Long.parseLong(c.getString(c.getColumnIndex(Sleepcare.Diary.Nights.REST_TIMESTAMP)))), 
        					 DataConversion.SQLite2JavaTime(Long.parseLong(c.getString(c.getColumnIndex(Sleepcare.Diary.Nights.RISE_TIMESTAMP)))), 
        					 Integer.parseInt(c.getString(c.getColumnIndex(Sleepcare.Diary.Nights.SLEEP_QUALITY))), 
        					 c.getString(c.getColumnIndex(Sleepcare.Diary.Nights.COMMENTS)),
        					 Integer.parseInt(c.getString(c.getColumnIndex(Sleepcare.Diary.Nights.COMPLETE))) == 1);			 
        	
        }
        return null;
    }
	
	/**
	 * Expects a non-null cursor on an awakenings row; OUT_OF_BED follows the same equals-1 rule as
	 * a night's COMPLETE flag.
	 */
	public static Awakening createAwakening(Cursor c) {
        	return new Awakening(Integer.parseInt(c.getString(c.getColumnIndex(Sleepcare.Diary.Awakenings._ID))), 
        					 Integer.parseInt(c.getString(c.getColumnIndex(Sleepcare.Diary.Awakenings.NIGHT_ID))), 
        					 c.getString(c.getColumnIndex(Sleepcare.Diary.Awakenings.AWAKENING_TYPE)), 
        					 DataConversion.SQLite2JavaTime(Long.parseLong(c.getString(c.getColumnIndex(Sleepcare.Diary.Awakenings.AWAKENING_TIMESTAMP)))), 
        					 Integer.parseInt(c.getString(c.getColumnIndex(Sleepcare.Diary.Awakenings.DURATION_MINUTES))), 
        					 Integer.parseInt(c.getString(c.getColumnIndex(Sleepcare.Diary.Awakenings.OUT_OF_BED))) == 1);			 
	}
	
	/**
	 * Column 0 becomes the int id, columns 1 and 2 the two converted times and column 3 the double
	 * value; a null cursor gives null.
	 */
	public static SleepParameter createSleepParameter(Cursor c) {
        if (c != null) {
        	return new SleepParameter(c.getInt(0),
        							  DataConversion.SQLite2JavaTime(c.getLong(1)),
        							  DataConversion.SQLite2JavaTime(c.getLong(2)),
        							  c.getDouble(3));			 
      }
      return null;
	}
	
}
