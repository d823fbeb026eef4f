/*
 * Wraps an XXPermissions request so that each caller gets exactly one success or failure callback
 * per request.
 */
package cn.tellevel.qysdk.utils;

import android.content.Context;

import cn.tellevel.qysdk.permissions.OnPermissionCallback;
import cn.tellevel.qysdk.permissions.XXPermissions;
import cn.tellevel.qysdk.permissions.permission.base.IPermission;

import java.util.List;

public class PermissionUtils {

    public interface OpenPermissionCallback {
        void onSuccess(List<IPermission> permissions);

        void onFail(List<IPermission> permissions);
    }

    public static void requestPermission(Context context, OpenPermissionCallback callback, IPermission... permissionsArray) {
        XXPermissions.with(context).permissions(permissionsArray).request(new OnPermissionCallback() {
            @Override
            public void onResult(List<IPermission> permissions, List<IPermission> deniedList) {
                // The request succeeds only when nothing was denied. On failure the callback
                // receives just the denied permissions, not the granted ones.
                if (deniedList.isEmpty()) {
                    callback.onSuccess(permissions);
                } else {
                    callback.onFail(deniedList);
                }
            }
        });
    }
}
