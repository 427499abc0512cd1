/*
 * Stand-in for ExoMedia 4's TimeFormatUtil (com.devbrackets.android.exomedia), whose API is not
 * served: formats a time in milliseconds for display.
 */
package com.devbrackets.android.exomedia.util;

import java.util.Locale;

public class TimeFormatUtil {
    /** "m:ss", or "h:mm:ss" from one hour. */
    public static String formatMs(long milliseconds) {
        long seconds = milliseconds / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
