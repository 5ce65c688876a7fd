package com.alibaba.wireless.security.framework.support;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Define file util.
 *
 */
public final class FileUtil2 {

    /**
     * Read a file and return its lines joined without line separators.
     *
     * @param file source file
     * @return content string, or {@code null} if the file is missing or a reading error occurs
     */
    public static String readFile(File file) {
        // Stays null for a null file, a missing file or a read error. An empty file gives "".
        String result = null;
        if (file != null) {
            if (file.exists()) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(file));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Line separators are dropped, so lines "a" and "b" become "ab".
                        sb.append(line);
                    }
                    // The finally block closes again, which has no effect on a closed reader.
                    reader.close();
                    result = sb.toString();
                } catch (Exception e) {
                    // reading failed, result stays null
                } finally {
                    // Release resource
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                }

            }
        }
        return result;
    }
}
