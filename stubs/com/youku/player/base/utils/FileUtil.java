package com.youku.player.base.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the player SDK's file helpers.
 */
public class FileUtil {
    /** Makes the parent folders and, when recreate is set, a new empty file. */
    public static boolean makesureCreateFile(File file, boolean recreate) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                return false;
            }
            if (recreate && file.exists() && !file.delete()) {
                return false;
            }
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeFile(File file, String content, boolean overwrite) {
        try (FileOutputStream out = new FileOutputStream(file, !overwrite)) {
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
