/*
 * Returns the package name of the application behind the given Android Context.
 */
package cn.tellevel.qysdk.utils;

import android.content.Context;

public class AppUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

}
