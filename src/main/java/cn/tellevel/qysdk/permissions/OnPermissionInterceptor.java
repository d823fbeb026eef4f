/*
 * Hooks around a permission request, each with a default body. onRequestPermissionStart goes
 * straight to dispatchPermissionRequest, which builds a PermissionRequestMainLogic from the
 * activity, permissions, fragment factory, description and callback plus this interceptor, then
 * calls request on it. onRequestPermissionEnd hands the granted and denied lists to the callback.
 * An implementation that overrides onRequestPermissionStart can delay or skip the dispatch.
 */
package cn.tellevel.qysdk.permissions;

import android.app.Activity;

import cn.tellevel.qysdk.permissions.core.PermissionRequestMainLogic;
import cn.tellevel.qysdk.permissions.fragment.factory.PermissionFragmentFactory;
import cn.tellevel.qysdk.permissions.permission.base.IPermission;

import java.util.List;

public interface OnPermissionInterceptor {

    default void onRequestPermissionStart(Activity activity,
                                          List<IPermission> annotationPermissions,
                                          PermissionFragmentFactory<?,?> fragmentFactory,
                                          OnPermissionDescription description,
                                          OnPermissionCallback callback) {
        dispatchPermissionRequest(activity, annotationPermissions, fragmentFactory, description, callback);
    }


    default void onRequestPermissionEnd(Activity activity, boolean multiRequest,
                                        List<IPermission> requestedList,
                                        List<IPermission> allGrantedList,
                                        List<IPermission> deniedList,
                                        OnPermissionCallback callback) {
        // A null callback ends the request silently, with neither list reported.
        if (callback == null) {
            return;
        }
        callback.onResult(allGrantedList, deniedList);
    }


    default void dispatchPermissionRequest(Activity activity,
                                           List<IPermission> annotationPermissions,
                                           PermissionFragmentFactory<?, ?> fragmentFactory,
                                           OnPermissionDescription description,
                                           OnPermissionCallback callback) {
        // Passing this keeps the same interceptor attached to the logic object that it starts.
        PermissionRequestMainLogic dispatchLogic = new PermissionRequestMainLogic(
                activity, annotationPermissions, fragmentFactory, this, description, callback
        );
        dispatchLogic.request();
    }


}
