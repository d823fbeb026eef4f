/*
 * No-op permission description: it shows nothing before or after a request and approves the
 * annotated request at once.
 */
package cn.tellevel.qysdk.permissions;

import android.app.Activity;

import cn.tellevel.qysdk.permissions.permission.base.IPermission;

import java.util.List;

final class DefaultPermissionDescription implements OnPermissionDescription {

    @Override
    public void onRequestPermissionStart(Activity activity, List<IPermission> deniedPermissions) {
        // default implementation ignored
    }

    @Override
    public void askWhetherRequestPermission(Activity activity, List<IPermission> annotationPermissions,
                                            Runnable allow, Runnable deny) {
        // Runs allow immediately on the calling thread and never calls deny, so the allow action
        // always runs without asking the user.
        allow.run();
    }

    @Override
    public void onRequestPermissionEnd(Activity activity, List<IPermission> permissions) {
        // default implementation ignored
    }

}
