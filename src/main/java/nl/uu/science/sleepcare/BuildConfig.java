package nl.uu.science.sleepcare;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
