/*
 * Gives the diary's default sleep quality and rest and rise hour and minute through static
 * getters, each returning the matching Constants value unchanged.
 */
package nl.uu.science.sleepcare.tool.diary;

import nl.uu.science.sleepcare.Constants;

public class DefaultValues {
    public static int getSleepQuality() {
        return Constants.DEFAULT_SLEEP_QUALITY;
    }

    public static int getRestHour() {
        return Constants.DEFAULT_REST_HOUR;
    }

    public static int getRestMinute() {
        return Constants.DEFAULT_REST_MINUTE;
    }

    public static int getRiseHour() {
        return Constants.DEFAULT_RISE_HOUR;
    }

    public static int getRiseMinute() {
        return Constants.DEFAULT_RISE_MINUTE;
    }
}
