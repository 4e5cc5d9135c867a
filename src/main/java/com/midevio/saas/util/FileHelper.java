/*
 * Deletes a file if one is given and it exists; otherwise does nothing.
 */
package com.midevio.saas.util;

import java.io.File;

public class FileHelper {

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
