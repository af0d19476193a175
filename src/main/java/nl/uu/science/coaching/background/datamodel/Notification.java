package nl.uu.science.coaching.background.datamodel;

/**
 * The notification shown when a conversation is scheduled.
 */
public class Notification {

	private int conversationId;
	private String text = "";
	private float duration; // stored as expiration
	private float maxNotifications; // stored as max_number
	private String action = "";

	public int getConversationId() {
		return conversationId;
	}

	public void setConversationId(int conversationId) {
		this.conversationId = conversationId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public float getDuration() {
		return duration;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	public float getMaxNotifications() {
		return maxNotifications;
	}

	public void setMaxNotifications(float maxNotifications) {
		this.maxNotifications = maxNotifications;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
