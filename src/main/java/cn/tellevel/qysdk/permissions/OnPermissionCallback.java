package cn.tellevel.qysdk.permissions;

import cn.tellevel.qysdk.permissions.permission.base.IPermission;

import java.util.List;

/**
 * Reports the final result once; the granted and denied lists arrive together in one call.
 */
public interface OnPermissionCallback {
    /**
     * call back with all granted permissions and all denied ones.
     */
    void onResult(List<IPermission> allGrantedList, List<IPermission> deniedList);


}
