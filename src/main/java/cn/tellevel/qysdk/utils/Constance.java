/*
 * Holds a permission request code, permission lists and a rationale string as shared constants.
 */
package cn.tellevel.qysdk.utils;

import android.Manifest;

public final class Constance {
    public static final int WRITE_PERMISSION_CODE = 110;
    public static final String WRITE_PERMISSION_TIP = "为了保证你能正常运行游戏,请授权我们存储游戏数据";

    /**
     * Requests storage write together with phone state, unlike the single-permission array below.
     */
    public static final String[] PHONE_STATE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    public static final String[] WRITE_EXTERNAL_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
