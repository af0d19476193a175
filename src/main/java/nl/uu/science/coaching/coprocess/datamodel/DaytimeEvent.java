/*
 * Holds one event of a given type for a day identifier, with optional extra text; all fields stay
 * mutable through setters.
 */
package nl.uu.science.coaching.coprocess.datamodel;

public class DaytimeEvent {

	private long dayId;
	private DaytimeEventType eventType;
	private String extraInfo;

	public DaytimeEvent(long dayIdForToday, DaytimeEventType eventType) {
		setDayId(dayIdForToday);
		setEventType(eventType);
		// Extra info defaults to an empty string rather than null.
		setExtraInfo("");
	}
	
	public DaytimeEvent(long dayIdForToday, DaytimeEventType eventType, String extraInfo) {
		setDayId(dayIdForToday);
		setEventType(eventType);
		setExtraInfo(extraInfo);
	}

	/**
	 * Returns the value set as dayId; no separate day number is kept.
	 */
	public long getDayNumber() {
		return dayId;
	}
	public void setDayId(long dayIdForToday) {
		this.dayId = dayIdForToday;
	}
	public DaytimeEventType getEventType() {
		return eventType;
	}
	public void setEventType(DaytimeEventType eventType) {
		this.eventType = eventType;
	}
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	public String getExtraInfo() {
		return extraInfo;
	}

}
