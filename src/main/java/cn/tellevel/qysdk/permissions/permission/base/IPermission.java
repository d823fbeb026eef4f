package cn.tellevel.qysdk.permissions.permission.base;

/**
 * One runtime permission that can be requested.
 */
public interface IPermission {

    /**
     * The Android name, e.g. android.permission.READ_PHONE_STATE.
     */
    String getPermissionName();
}
