/*
 * Ranks a filled-in diary as incomplete, complete with swapped times, or correct.
 */
package nl.uu.science.sleepcare.tool.diary;

enum DiaryStatus {
	NO_DATA, INCOMPLETE, COMPLETE_BUT_INCORRECT, CORRECT
}
