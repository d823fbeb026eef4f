/*
 * Static int, long, String and boolean accessors that fix the store name to qy_pref and forward
 * each call to SharedPreUtil, so subclasses such as QySPConfigManager only supply a key and a
 * value or default.
 */
package cn.tellevel.qysdk.model.config;

import android.content.Context;

import cn.tellevel.qysdk.model.QySPConfigConstant;
import cn.tellevel.qysdk.utils.SharedPreUtil;

/**
 * SP存储基本操作类。
 */
public class SPConfigBase {

    /**
     * Every accessor in this class passes this one store name, so keys from all callers share a
     * single namespace and must not collide.
     */
    public static final String SPNAME = QySPConfigConstant.SDK_PREF_NAME;

    public static void setStringData(Context ctx, String k, String v) {
        SharedPreUtil.setStringData(ctx, SPNAME, k, v);
    }

    public static String getStringData(Context ctx, String k, String defV) {
        return SharedPreUtil.getStringData(ctx, SPNAME, k, defV);
    }

    public static void setBooleanData(Context ctx, String k, boolean v) {
        SharedPreUtil.setBooleanData(ctx, SPNAME, k, v);
    }

    public static boolean getBooleanData(Context ctx, String k, boolean defV) {
        return SharedPreUtil.getBooleanData(ctx, SPNAME, k, defV);
    }

    public static void setIntData(Context ctx, String k, int v) {
        SharedPreUtil.setIntData(ctx, SPNAME, k, v);
    }

    public static int getIntData(Context ctx, String k, int defV) {
        return SharedPreUtil.getIntData(ctx, SPNAME, k, defV);
    }

    public static long getLongData(Context ctx, String k, long defV) {
        return SharedPreUtil.getLongData(ctx, SPNAME, k, defV);
    }

    public static void setLongData(Context ctx, String k, long v) {
        SharedPreUtil.setLongData(ctx, SPNAME, k, v);
    }

}
