/*
 * Checks how UtilFunctions turns a count of seconds into a short time string, and that TimelyView
 * rejects a digit outside 0–9.
 */
package com.lanvanix.horror_audio_book;

import android.content.Context;

import com.lanvanix.horror_audio_book.timely.TimelyView;
import com.lanvanix.horror_audio_book.util.UtilFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.InvalidParameterException;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlayerWidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void shortTimeStringHasTheThreeLengthsThePlayerReads() {
        assertEquals("0:00", UtilFunctions.makeShortTimeString(context, 0));
        // 245 s is 4 min 5 s, giving "4:05"; 3725 s is 1 h 2 min 5 s, giving "1:02:05", where
        // minutes get two digits once hours are shown.
        assertEquals("4:05", UtilFunctions.makeShortTimeString(context, 245));
        assertEquals("12:05", UtilFunctions.makeShortTimeString(context, 725));
        assertEquals("1:02:05", UtilFunctions.makeShortTimeString(context, 3725));
    }

    @Test(expected = InvalidParameterException.class)
    public void timelyViewRejectsADigitOutsideZeroToNine() {
        new TimelyView(context).animate(3, 10);
    }
}
