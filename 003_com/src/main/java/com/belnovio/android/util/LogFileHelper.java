package com.belnovio.android.util;

import java.io.File;

/**
 * Dumps the device log (logcat) into a file for upload.
 */
public final class LogFileHelper {
    private LogFileHelper() {
    }

    /** Writes "log_&lt;millis&gt;.txt" under dir; its path, or null when no log could be written. */
    public static String createLogFile(String dir) {
        if (Utility.stringIsEmpty(dir)) {
            return null;
        }
        File file = new File(dir, "log_" + System.currentTimeMillis() + ".txt");
        file.getParentFile().mkdirs();
        try {
            Process process = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-f", file.getAbsolutePath()});
            process.waitFor();
        } catch (Exception e) {
            return null;
        }
        return file.exists() && file.length() > 0 ? file.getAbsolutePath() : null;
    }
}
