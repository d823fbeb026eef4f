/*
 * Typed getters and setters over the qy_pref store, each pairing one QySPConfigConstant key with
 * an int, String or boolean through the static helpers inherited from SPConfigBase. Setters write
 * the value as given, and getters return a fixed default when the key was never written. Those
 * defaults, not the ini file's, decide each read made before QyGameConfig.initConfig has run. Each
 * key is read and written with the same type by its own get/set pair.
 */
package cn.tellevel.qysdk.model;

import android.content.Context;

import cn.tellevel.qysdk.model.config.SPConfigBase;

/**
 * 内部个性化配置管理管理类
 */
public class QySPConfigManager extends SPConfigBase {
    /**
     * 设置是否加载广点通配置参数
     * @param context 活动上下文对象
     * @param adsdk
     */
    public static void setAdsdk(Context context,int adsdk){
        // Stores whatever int is passed; QyGameConfig passes either the parsed ini value or 0.
        setIntData(context, QySPConfigConstant.SDK_ADSDK, adsdk);
    }

    /**
     * 获取广点通开关的值
     * @param context
     * @return
     */
    public static int getAdsdk(Context context){
        // Returns 0 when nothing has been written, the same value QyGameConfig stores for a
        // non-numeric ini value.
        return getIntData(context, QySPConfigConstant.SDK_ADSDK, 0);
    }

    /**
     * 设置广告商的id
     * @param context
     * @param cpid
     */
    public static void setSdkCPID(Context context,String cpid){
        // QyGameConfig never passes null here, because an empty or missing ini cpid arrives as "".
        setStringData(context, QySPConfigConstant.SDK_CPID, cpid);
    }

    /**
     * 获取广告商id
     * @param context
     * @return
     */
    public static String getSdkCPID(Context context){
        return getStringData(context, QySPConfigConstant.SDK_CPID, "");
    }

    /**
     * 设置游戏id
     * @param context
     * @param gameid
     */
    public static void setGameId(Context context,String gameid){
        // As with the cpid, QyGameConfig stores an absent ini gameid as "".
        setStringData(context, QySPConfigConstant.SDK_GAMEID, gameid);
    }

    /**
     * 获取广游戏id
     * @param context
     * @return
     */
    public static String getGameId(Context context){
        return getStringData(context, QySPConfigConstant.SDK_GAMEID, "");
    }

    /**
     * 设置SDK版本号
     * @param context
     * @param ver
     */
    public static void setSdkVersion(Context context,String ver){
        // QyGameConfig passes the ini sdk_version unchecked, so it can be null when the key is
        // missing.
        setStringData(context, QySPConfigConstant.SDK_VER, ver);
    }

    /**
     * 获取SDK版本号
     * @param context
     * @return
     */
    public static String getSdkVersion(Context context){
        // "1.0.0" is returned when no version has been stored.
        return getStringData(context, QySPConfigConstant.SDK_VER, "1.0.0");
    }

    /**
     * 设置sdk的DEBUG
     * @param context
     * @param isDebug
     */
    public static void setSdkDebug(Context context,boolean isDebug){
        setBooleanData(context,QySPConfigConstant.SDK_DEBUG,isDebug);
    }

    /**
     * 获取SDK的DEBUG
     * @param context
     * @return
     */
    public static boolean getSdkDebug(Context context){
        // Reads false until initConfig stores true for an sdk_debug value of "1".
        return getBooleanData(context, QySPConfigConstant.SDK_DEBUG, false);
    }

    /**
     * Accepts any int, and does not check it against the codes 0 to 5 in QySPConfigConstant.
     */
    public static void setSdkFloatPosition(Context context,int position){
        setIntData(context, QySPConfigConstant.SDK_FLOAT_POSITION, position);
    }

    public static int getSdkFloatPosition(Context context){
        return getIntData(context, QySPConfigConstant.SDK_FLOAT_POSITION, QySPConfigConstant.SDK_FLOAT_POSITION_LEFT_BOTTOM);
    }




    /**
     * 设置用户版本应用权限的记录
     * @param context
     * @param record
     */
    public static void setPermissionUserRecrod(Context context,String record){
        // The record string is stored as given, so its format is set by the caller.
        setStringData(context,QySPConfigConstant.USER_PERMISSION_RECORD,record);
    }

    /**
     * 获取用户版本应用权限的记录
     * @param context
     * @return
     */
    public static String getPermissionUserRecrod(Context context){
        return getStringData(context, QySPConfigConstant.USER_PERMISSION_RECORD, "");
    }

    /**
     * 设置是否需要用户版本应用权限，这里可以不用设置，直接更改配置文件即可。
     * @param context
     * @param needRequestPermission
     */
    public static void setGameRequestPermission(Context context,boolean needRequestPermission){
        setBooleanData(context, QySPConfigConstant.GAME_IS_REQUEST_PERMISSION, needRequestPermission);
    }

    /**
     * 获取是否需要用户版本应用权限
     * @param context
     * @return
     */
    public static boolean getGameRequestPermission(Context context){
        // Defaults to true, the same value initConfig stores for any ini value other than "0".
        return getBooleanData(context, QySPConfigConstant.GAME_IS_REQUEST_PERMISSION, true);
    }

    /**
     * 设置是否提示用户应用内被申请权限了，这里可以不用设置，直接更改配置文件即可。
     * @param context
     * @param gamePermissionInstructions
     */
    public static void setGamePermissionInstructions(Context context,boolean gamePermissionInstructions){
        setBooleanData(context, QySPConfigConstant.GAME_IS_PERMISSION_INSTRUCTIONS, gamePermissionInstructions);
    }

    /**
     * 获取游戏是否提示用户应用内被申请权限
     * @param context
     * @return
     */
    public static boolean getGamePermissionInstructions(Context context){
        // Defaults to false, while initConfig stores true unless the ini value is "0", so the
        // result depends on whether initConfig has run.
        return getBooleanData(context, QySPConfigConstant.GAME_IS_PERMISSION_INSTRUCTIONS, false);
    }

    /**
     * 保存是否已经获取用户当前协议授权
     * @param context
     * @param isAllowPrivacy
     */
    public static void setUserIsAllowPrivacy(Context context,boolean isAllowPrivacy){
        setBooleanData(context, QySPConfigConstant.USER_IS_ALLOW_PRIVCAY, isAllowPrivacy);
    }

    /**
     * 获取是是否已经获取用户当前协议授权
     * @param context
     * @return
     */
    public static boolean getUserIsAllowPrivacy(Context context){
        // Reads false until a caller records consent with setUserIsAllowPrivacy(true).
        return getBooleanData(context, QySPConfigConstant.USER_IS_ALLOW_PRIVCAY, false);
    }
    /**
     * 设置游戏是否需要进入游戏先展示隐私协议授权框
     * @param context 上下文
     * @param is_privacy_show false：不需要展示，true：需要展示
     */
    public static void setGameIsPrivacyShow(Context context,boolean is_privacy_show){
        setBooleanData(context, QySPConfigConstant.GAME_IS_PRIVACY_SHOW, is_privacy_show);
    }
    /**
     * 获取游戏是否需要进入游戏先展示隐私协议授权框
     * @param context 上下文
     * @return false：不需要展示，true：需要展示.
     */
    public static boolean getGameIsPrivacyShow(Context context){
        // Defaults to false, so this reads false before initConfig writes the flag, and true
        // afterwards unless the ini value is "0".
        return getBooleanData(context, QySPConfigConstant.GAME_IS_PRIVACY_SHOW, false);
    }
}
