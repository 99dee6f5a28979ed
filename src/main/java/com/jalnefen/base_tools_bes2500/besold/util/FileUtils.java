package com.jalnefen.base_tools_bes2500.besold.util;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * Creates an empty file for a flash read-out (kind 0: flash content, 1: crash log) in the
     * temporary directory and returns its path, or null if it cannot be created.
     */
    public static String writeFlashContentfile(int kind) {
        try {
            return File.createTempFile(kind == 0 ? "flash_content_" : "crash_log_", ".bin").getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
