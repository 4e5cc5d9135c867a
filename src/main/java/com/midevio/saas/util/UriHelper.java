package com.midevio.saas.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class UriHelper {

    /**
     * 文件存在时返回它的Uri，否则返回null
     */
    public static Uri getFileUri(Context context, String path) {
        File file = new File(path);
        return file.exists() ? Uri.fromFile(file) : null;
    }
}
