/*
 * Runs one permission request for an Activity. It sorts the requested permissions with
 * checkSelfPermission, lets the description decide whether to ask, has the fragment factory ask
 * the system for the rest, and reports the merged lists once through the interceptor's
 * onRequestPermissionEnd. The two lists live only for one request() call and are shared with the
 * lambdas it passes on.
 */
package cn.tellevel.qysdk.permissions.core;

import android.app.Activity;
import android.content.pm.PackageManager;

import cn.tellevel.qysdk.permissions.OnPermissionCallback;
import cn.tellevel.qysdk.permissions.OnPermissionDescription;
import cn.tellevel.qysdk.permissions.OnPermissionInterceptor;
import cn.tellevel.qysdk.permissions.fragment.factory.PermissionFragmentFactory;
import cn.tellevel.qysdk.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * One request: permissions already granted need no asking; the rest go to the system through the
 * fragment the factory makes. Both lists then go to the interceptor's onRequestPermissionEnd.
 */
public final class PermissionRequestMainLogic {

    private final Activity mActivity;
    private final List<IPermission> mPermissions;
    private final PermissionFragmentFactory<?, ?> mFragmentFactory;
    private final OnPermissionInterceptor mInterceptor;
    private final OnPermissionDescription mDescription;
    private final OnPermissionCallback mCallback;

    public PermissionRequestMainLogic(Activity activity, List<IPermission> permissions,
                                      PermissionFragmentFactory<?, ?> fragmentFactory,
                                      OnPermissionInterceptor interceptor,
                                      OnPermissionDescription description,
                                      OnPermissionCallback callback) {
        mActivity = activity;
        mPermissions = permissions;
        mFragmentFactory = fragmentFactory;
        mInterceptor = interceptor;
        mDescription = description;
        mCallback = callback;
    }

    public void request() {
        List<IPermission> grantedList = new ArrayList<>();
        List<IPermission> deniedList = new ArrayList<>();
        for (IPermission permission : mPermissions) {
            // Each permission is checked against the Activity in turn, so the order in both lists
            // follows the requested order.
            if (mActivity.checkSelfPermission(permission.getPermissionName()) == PackageManager.PERMISSION_GRANTED) {
                grantedList.add(permission);
            } else {
                deniedList.add(permission);
            }
        }
        // When nothing is missing, neither the description nor the fragment is involved, and the
        // end callback runs synchronously.
        if (deniedList.isEmpty()) {
            finish(grantedList, deniedList);
            return;
        }
        // The description may explain first; deny ends the request with these still denied.
        mDescription.askWhetherRequestPermission(mActivity, deniedList, () -> {
            mDescription.onRequestPermissionStart(mActivity, deniedList);
            mFragmentFactory.createAndCommitFragment(deniedList, (newlyGranted, stillDenied) -> {
                // The description is told the request has ended, for the same list it was given at
                // the start, before the results are merged.
                mDescription.onRequestPermissionEnd(mActivity, deniedList);
                // Permissions granted before the request are merged with those granted now. Asking
                // for A, B and C with A already granted and the user allowing only B gives granted
                // A, B and denied C.
                grantedList.addAll(newlyGranted);
                finish(grantedList, stillDenied);
            });
        }, () -> finish(grantedList, deniedList));
    }

    private void finish(List<IPermission> grantedList, List<IPermission> deniedList) {
        // One system request at most per call, so this is never a multi-request.
        mInterceptor.onRequestPermissionEnd(mActivity, false, mPermissions, grantedList, deniedList, mCallback);
    }
}
