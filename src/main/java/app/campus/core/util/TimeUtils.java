/*
 * Converts an hours and minutes string to seconds by splitting it on colons.
 */
package app.campus.core.util;

public class TimeUtils {

    /**
     * "HH:MM" as a number of seconds, e.g. "01:30" gives 5400.
     */
    public static int parseDuration(String duration) {
        String[] parts = duration.split(":");
        // Input without a colon throws ArrayIndexOutOfBoundsException and a non-number part throws
        // NumberFormatException; any third part is ignored.
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60;
    }
}
