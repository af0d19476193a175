package nl.uu.science.storage;

public class DataConversion {

	/*
	 * Java uses milliseconds,
	 * SQLITE uses seconds...
	 */
	public static long JavaTime2SQLite(long in) {
		// Integer division truncates toward zero, e.g. 1999 ms gives 1 s.
		return in / 1000;
	}

	public static long SQLite2JavaTime(long in) {
		// Round trips lose the sub-second part: 1999 ms becomes 1 s, then 1000 ms.
		return in * 1000;
	}
}
