/*
 * Static helpers for the player: formatting a duration in seconds as a clock string, blurring a
 * bitmap with RenderScript's intrinsic blur, and checking whether a service with a given class
 * name is running.
 */
package com.lanvanix.horror_audio_book.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.util.Locale;

public class UtilFunctions {

    /**
     * Seconds as "m:ss" or "mm:ss" under an hour, "h:mm:ss" from one hour.
     */
    public static String makeShortTimeString(Context context, long seconds) {
        // For 3725 s, hours is 1, minutes 2 and secs 5, giving "1:02:05"; 65 s gives "1:05".
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours == 0) {
            // Minutes are not zero-padded here, so under ten minutes the string is m:ss.
            return String.format(Locale.US, "%d:%02d", minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
    }

    /**
     * A blurred copy of the bitmap; radius is in pixels (RenderScript takes 1 to 25).
     */
    public static Bitmap blurRenderScript(Context context, Bitmap smallBitmap, int radius) {
        // The input is converted to ARGB_8888 because the U8_4 blur element needs four 8-bit
        // channels; the result goes to a separate output bitmap.
        Bitmap input = smallBitmap.copy(Bitmap.Config.ARGB_8888, false);
        Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(context);
        try {
            Allocation in = Allocation.createFromBitmap(rs, input);
            Allocation out = Allocation.createFromBitmap(rs, output);
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // A radius outside the range RenderScript accepts throws here, and finally still
            // destroys the context.
            blur.setRadius(radius);
            blur.setInput(in);
            blur.forEach(out);
            // The blur writes into the out allocation; copyTo moves the result back into the
            // output bitmap.
            out.copyTo(output);
        } finally {
            rs.destroy();
        }
        return output;
    }

    public static boolean isServiceRunning(String className, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Walks every running service the ActivityManager reports and compares fully qualified
        // class names; only an exact match counts.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
