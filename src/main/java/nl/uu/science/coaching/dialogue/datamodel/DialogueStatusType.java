/*
 * Lists the status values a conversation can hold, as stored in ActualConversation.
 */
package nl.uu.science.coaching.dialogue.datamodel;

public enum DialogueStatusType {
	INACTIVE, 
	READY_TO_START, 
	ACTIVE, 
	PAUSED, 
	ABORTED, 
	PERFORMED
};
