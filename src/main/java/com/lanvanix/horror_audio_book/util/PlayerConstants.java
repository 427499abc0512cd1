package com.lanvanix.horror_audio_book.util;

import java.util.Calendar;

public class PlayerConstants {

    /**
     * Renaming this file name leaves every value saved by CustomDB behind.
     */
    public static final String MY_PREFS_NAME = "Horror-Audio-Books-shared-pref";

    public static final String Folder_Name = "Horror-Audio-Books";
    public static final String coposurName = "Horror-Audio-Books";
    public static final String common_folder_path = "/sdcard/" + Folder_Name + "/";
    /**
     * 43,200,000 ms is 12 hours (12 × 3,600,000).
     */
    public static int Hour_TIME_MILLIS = 43200000;
    public static long getCurrentTime() {
        Calendar c = Calendar.getInstance();
        return c.getTimeInMillis();
    }
    public static final int PERCENT_BUFFER = 2;
    /**
     * Base of the content server's version and data files; the start and the tests point it at
     * the stand-in.
     */
    public static String CONTENT_URL = "https://content.example/horror-audio/master/";

}
