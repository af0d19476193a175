package nl.uu.science.sleepcare.tool.diary;

public class DefaultValues {
    public static int getSleepQuality() {
        return 7;
    }

    public static int getRestHour() {
        return 22;
    }

    public static int getRestMinute() {
        return 30;
    }

    public static int getRiseHour() {
        // The leading zero makes 07 an octal literal; its value is still 7.
        return 07;
    }

    public static int getRiseMinute() {
        return 30;
    }
}
