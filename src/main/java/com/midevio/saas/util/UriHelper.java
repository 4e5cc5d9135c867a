/*
 * Wraps a filesystem path as a file-scheme Uri without checking that the file exists.
 */
package com.midevio.saas.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class UriHelper {

    /**
     * 文件路径的Uri；文件读不到时，由读取它的一方处理
     */
    public static Uri getFileUri(Context context, String path) {
        return Uri.fromFile(new File(path));
    }
}
