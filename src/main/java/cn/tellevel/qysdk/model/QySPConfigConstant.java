/*
 * Key names shared by the ini file and the qy_pref preference store: QyGameConfig reads properties
 * under these keys, QySPConfigManager stores values under the same names, and SDK_PREF_NAME names
 * the store itself.
 */
package cn.tellevel.qysdk.model;

/**
 * 静态常量
 *
 */
public class QySPConfigConstant {

    /** 本地存储文件名 */
    public final static String SDK_PREF_NAME = "qy_pref";
    /** 广点通开关值：1=开启，0=关闭 */
    public final static String SDK_ADSDK  = "adsdk";
    /** 广点通广告cpid */
    public final static String SDK_CPID  = "cpid";
    /** 游戏的gameid */
    public final static String SDK_GAMEID  = "gameid";
    /** SDK的版本号 */
    public final static String SDK_VER  = "sdk_version";
    /** SDK是否为测试模式 */
    public final static String SDK_DEBUG  = "sdk_debug";

    /** 悬浮窗口位置 */
    public final static String SDK_FLOAT_POSITION = "sdk_float_position";

    /**
     * Codes for the float window position stored under SDK_FLOAT_POSITION, running 0 to 5 down the
     * left side from top to bottom and then down the right side; getSdkFloatPosition falls back to
     * LEFT_BOTTOM, code 2, when nothing is stored.
     */
    public static final int SDK_FLOAT_POSITION_LEFT_TOP = 0;
    public static final int SDK_FLOAT_POSITION_LEFT_CENTER = 1;
    public static final int SDK_FLOAT_POSITION_LEFT_BOTTOM = 2;
    public static final int SDK_FLOAT_POSITION_RIGHT_TOP = 3;
    public static final int SDK_FLOAT_POSITION_RIGHT_CENTER = 4;
    public static final int SDK_FLOAT_POSITION_RIGHT_BOTTOM = 5;



    /** 用户版本应用权限申请记录 */
    public final  static String USER_PERMISSION_RECORD = "user_permission_record";
    /** 是否需要用户申请应用权限 */
    public final static String GAME_IS_REQUEST_PERMISSION = "game_is_request_permission";
    /** 是否提示用户被申请权限 */
    public final static String GAME_IS_PERMISSION_INSTRUCTIONS = "game_is_permission_instructions";
    /** 游戏是否展示隐私协议授权 */
    public final static String GAME_IS_PRIVACY_SHOW = "game_is_privacy_show";


    /** 用户版本应用授权隐私 */
    public final static String USER_IS_ALLOW_PRIVCAY = "user_is_allow_privacy";



}
