/*
 * Records a throwable twice, to logcat and appended to crash.log, with both entries stamped with
 * the same local time string.
 */
package app.debug;

import android.util.Log;

import com.dortatro.cain.CainApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a caught exception to crash.log in the app's files dir and to the log.
 */
public class CrashReporter {

    public static void report(Throwable e) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        Log.e("CrashReporter", time, e);
        // Relies on CainApplication.instance, which is set in its onCreate; a call before that
        // throws NullPointerException.
        File file = new File(CainApplication.instance.getFilesDir(), "crash.log");
        // Append mode keeps earlier reports, and a failed write is only logged, never rethrown.
        try (PrintWriter writer = new PrintWriter(new FileWriter(file, true))) {
            writer.println(time);
            e.printStackTrace(writer);
        } catch (IOException ioe) {
            Log.e("CrashReporter", "crash.log", ioe);
        }
    }
}
