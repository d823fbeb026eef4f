package cn.tellevel.qysdk.permissions;

import android.app.Activity;

import cn.tellevel.qysdk.permissions.permission.base.IPermission;

import java.util.List;

/**
 * Hooks around a permission request that let the caller show its own explanation.
 */
public interface OnPermissionDescription {
    /**
     * called when permission request start.
     */
    void onRequestPermissionStart(Activity activity, List<IPermission> deniedPermissions);

    /**
     * called when permission request start according to annotation.
     * @param annotationPermissions
     * @param allow the action of allow permission request
     * @param deny the action of deny permission request
     */
    void askWhetherRequestPermission(Activity activity, List<IPermission> annotationPermissions, Runnable allow, Runnable deny);


    /**
     * called when permission request end.
     * @param permissions
     */
    void onRequestPermissionEnd(Activity activity, List<IPermission> permissions);
}
