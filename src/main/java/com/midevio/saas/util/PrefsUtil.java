/*
 * Stores and reads values in the private "config" preferences file. The typed accessor is picked
 * from the runtime class of the value on put, or of the default on get.
 */
package com.midevio.saas.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    private static final String NAME = "config";

    /**
     * 按值的类型保存
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, null included, is stored as String.valueOf text, so a null is saved
            // as the string "null" and a Double is saved as text.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * 按默认值的类型读取
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        }
        // A default of another type is cast to String here. Separately, reading a key that was
        // stored with a different type makes SharedPreferences throw ClassCastException, so put
        // and get must agree on the type.
        return prefs.getString(key, (String) defaultValue);
    }
}
