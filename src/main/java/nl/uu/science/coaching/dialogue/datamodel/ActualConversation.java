/*
 * Holds one cp_dialogue row in memory: its own id, the id and name of its background conversation,
 * the schedule entry it belongs to, and its status. The constructor routes every value through the
 * matching setter. toString returns the background name, so printing or concatenating the object
 * yields that name, or "null" if none was given.
 */
package nl.uu.science.coaching.dialogue.datamodel;

/**
 * Data object for application table cp_dialogue
 * 
 */
public class ActualConversation {

	private int id;
	private int backgroundId;
	/**
	 * Held as a long, while the conversation and background ids are int.
	 */
	private long scheduleEntryId;
	private DialogueStatusType status;
	private String backgroundName;
	

	/**
	 * The argument order differs from the field order: the background name comes before the
	 * status.
	 */
	public ActualConversation(final int id, final int backgroundId, final long scheduleEntryId, final String backgroundName, final DialogueStatusType status) {
		setId(id);
		setBackgroundId(backgroundId);
		setScheduleEntryId(scheduleEntryId);
		setBackgroundName(backgroundName);
		setStatus(status);
	}
	
	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public int getBackgroundId() {
		return this.backgroundId;
	}

	public void setBackgroundId(int backgroundId) {
		this.backgroundId = backgroundId;
	}
	
	public long getScheduleEntryId() {
		return this.scheduleEntryId;
	}
	
	public void setScheduleEntryId(long scheduleEntryId) {
		this.scheduleEntryId = scheduleEntryId;
	}

	public String getBackgroundName() {
		return this.backgroundName;
	}
	
	public void setBackgroundName(String backgroundName) {
		this.backgroundName = backgroundName;
	}
	
	public DialogueStatusType getStatus() {
		return this.status;
	}
	
	public void setStatus(DialogueStatusType status) {
		this.status = status;
	}
	
	@Override
	public String toString() {
		return backgroundName;
	}

}
