/*
 * Holds one night's value, with fields matching the night_id, from_date and to_date columns and
 * the measure column of a SLEEP view. The double value fits both whole minutes and
 * sleep_efficiency's two-decimal percentages, as well as the -1 and -2 markers.
 */
package nl.uu.science.sleepcare.tool.diary.datamodel;

public class SleepParameter {
	private int nightId;
	private long fromDate;
	private long toDate;
	private double value;

	public SleepParameter(int nightId, long fromDate, long toDate, double value) {
		this.nightId = nightId;
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.value = value;
	}

	public int getNightId() {
		return nightId;
	}
	public void setNightId(int nightId) {
		this.nightId = nightId;
	}

	public double getValue() {
		return this.value;
	}
	public void setValue(double value) {
		this.value = value;
	}

	public long getFromDate() {
		return this.fromDate;
	}

	public long getToDate() {
		return this.toDate;
	}
}
