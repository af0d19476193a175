/*
 * Holds one night of the diary in memory, with the same fields as a nights row.
 * getLengthInQuarters rounds the span from rest to rise to whole quarter hours and reads both
 * timestamps as milliseconds. toString formats fromDate and toDate as a range, printing the year
 * only on the end date and shortening the start when month and year match.
 */
package nl.uu.science.sleepcare.tool.diary.datamodel;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Night {
	private int nightId;
	private long restTimestamp;
	private long riseTimestamp;
	private int sleepQuality;
	private long fromDayNr;
	private long fromDate;
	private long toDayNr;
	private long toDate;
	private String comments;
	private boolean isComplete;
	
	// @formatter:off
	public Night(
		int nightId,
		long fromDayNr,
		long fromDate,
		long toDayNr,		
		long toDate,
		long restTimestamp,
		long riseTimestamp,
		int sleepQuality,
		String comments,
		boolean isComplete) {
		// @formatter:on

		this.nightId = nightId;
		this.setFromDayNr(fromDayNr);
		this.fromDate = fromDate;
		this.setToDayNr(toDayNr);
		this.toDate = toDate;
		this.restTimestamp = restTimestamp;
		this.riseTimestamp = riseTimestamp;
		this.sleepQuality = sleepQuality;
		this.comments = comments;
		this.isComplete = isComplete;
	}

	public int getNightId() {
		return this.nightId;
	}
	public void setNightId(int nightId) {
		this.nightId = nightId;
	}
	
	public long getRestTimestamp() {
		return this.restTimestamp;
	}
	public void setRestTimestamp(long restTimestamp) {
		this.restTimestamp = restTimestamp;
	}
	public long getRiseTimestamp() {
		return this.riseTimestamp;
	}
	public void setRiseTimestamp(long riseTimestamp) {
		this.riseTimestamp = riseTimestamp;
	}

	/**
	 * The span is rounded to the nearest multiple of 900000 ms and then divided, which gives whole
	 * quarters. For 7 h 53 min, that is 473 / 15 = 31.53, which rounds to 32. A rise before the
	 * rest gives a negative count.
	 */
	public long getLengthInQuarters() {
		long lengthInMillis = this.getRiseTimestamp() - this.getRestTimestamp();
		int quarterInMillis = 1000*60*15;
		return roundToMultiple(lengthInMillis, quarterInMillis)/quarterInMillis;
	}
	
	/**
	 * Dividing as a double keeps the fraction for Math.round, which rounds halves upward, so 31.5
	 * quarters becomes 32.
	 */
	private long roundToMultiple(double value, int multiple) {
		return Math.round(value / multiple) * multiple;
	}

	public int getSleepQuality() {
		return this.sleepQuality;
	}
	public void setSleepQuality(int sleepQuality) {
		this.sleepQuality = sleepQuality;
	}

	public long getFromDate() {
		return this.fromDate;
	}

	public long getToDate() {
		return this.toDate;
	}

	public String getComments() {
		return this.comments;
	}
	
	public boolean isComplete() {
		return this.isComplete;
	}

	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}
	
	@Override
	public String toString() {
        // Both dates are read as epoch milliseconds in the device's default time zone.
        DateTime from = new DateTime(this.getFromDate());
        DateTime to = new DateTime(this.getToDate());
        
        DateTimeFormatter dtFormatterFrom;
        DateTimeFormatter dtFormatterTo;
        
        // When year and month match, the start shows only the weekday and day, and the end adds
        // the full month name and the year. When the month differs, both ends carry an abbreviated
        // month.
        if (from.getYear() == to.getYear()) {
        	if (from.getMonthOfYear() != to.getMonthOfYear()) {
        		// weeks over months but same year
  			  	dtFormatterFrom = DateTimeFormat.forPattern("E dd MMM");
  			  	dtFormatterTo = DateTimeFormat.forPattern("E dd MMM yyyy");
        	}
        	else {
        		// weeks within same month
			  	dtFormatterFrom = DateTimeFormat.forPattern("E dd");
			  	dtFormatterTo = DateTimeFormat.forPattern("E dd MMMM yyyy");
        	}
        }
        else { // weeks over months and years
		  	// When the years differ, the same patterns as the different-month case apply, so the
		  	// start's year is not printed.
		  	dtFormatterFrom = DateTimeFormat.forPattern("E dd MMM");
		  	dtFormatterTo = DateTimeFormat.forPattern("E dd MMM yyyy");
        }
        
        return dtFormatterFrom.print(from) + "-" + dtFormatterTo.print(to);
	}

	public long getFromDayNr() {
		return fromDayNr;
	}

	public void setFromDayNr(long fromDayNr) {
		this.fromDayNr = fromDayNr;
	}

	public long getToDayNr() {
		return toDayNr;
	}

	public void setToDayNr(long toDayNr) {
		this.toDayNr = toDayNr;
	}
}
