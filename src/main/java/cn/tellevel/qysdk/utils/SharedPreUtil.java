/*
 * Offers typed get and put helpers over a private SharedPreferences file chosen by spName. Each
 * call opens the store by that name. Every write goes through apply().
 */
package cn.tellevel.qysdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写, the store named by spName.
 */
public class SharedPreUtil {

    /**
     * MODE_PRIVATE keeps the file readable by this app only. The same name always gives back the
     * same store.
     */
    private static SharedPreferences sp(Context ctx, String spName) {
        return ctx.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static void setStringData(Context ctx, String spName, String key, String value) {
        // apply() returns at once and writes to disk in the background. A read straight after it
        // already sees the new value.
        sp(ctx, spName).edit().putString(key, value).apply();
    }

    /**
     * defValue comes back when the key is absent. A key stored under another type makes the getter
     * throw ClassCastException.
     */
    public static String getStringData(Context ctx, String spName, String key, String defValue) {
        return sp(ctx, spName).getString(key, defValue);
    }

    public static void setBooleanData(Context ctx, String spName, String key, boolean value) {
        sp(ctx, spName).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanData(Context ctx, String spName, String key, boolean defValue) {
        return sp(ctx, spName).getBoolean(key, defValue);
    }

    public static void setIntData(Context ctx, String spName, String key, int value) {
        sp(ctx, spName).edit().putInt(key, value).apply();
    }

    public static int getIntData(Context ctx, String spName, String key, int defValue) {
        return sp(ctx, spName).getInt(key, defValue);
    }

    public static void setLongData(Context ctx, String spName, String key, long value) {
        sp(ctx, spName).edit().putLong(key, value).apply();
    }

    public static long getLongData(Context ctx, String spName, String key, long defValue) {
        return sp(ctx, spName).getLong(key, defValue);
    }
}
