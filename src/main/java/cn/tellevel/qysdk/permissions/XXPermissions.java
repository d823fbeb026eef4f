/*
 * Collects permissions through with() and permissions(). request() then finds the Activity behind
 * the context and hands the list to a fresh DefaultPermissionInterceptor, together with a fragment
 * factory over that Activity's fragment manager and a DefaultPermissionDescription.
 */
package cn.tellevel.qysdk.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import cn.tellevel.qysdk.permissions.fragment.factory.PermissionFragmentFactory;
import cn.tellevel.qysdk.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Entry point of a permission request: XXPermissions.with(context).permissions(...).request(callback).
 */
public final class XXPermissions {

    private final Context mContext;
    private final List<IPermission> mPermissions = new ArrayList<>();

    private XXPermissions(Context context) {
        mContext = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permissions(IPermission... permissions) {
        // Calls add up in order, and a permission passed twice is kept twice.
        mPermissions.addAll(Arrays.asList(permissions));
        return this;
    }

    /**
     * Runs the request on the Activity the context belongs to, with the default interceptor and
     * description; the result reaches callback once.
     */
    public void request(OnPermissionCallback callback) {
        Context context = mContext;
        // Unwraps ContextWrapper layers until an Activity appears. A context with no Activity
        // underneath ends in a ClassCastException rather than an endless loop.
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        Activity activity = (Activity) context;
        new DefaultPermissionInterceptor().onRequestPermissionStart(activity, mPermissions,
                new PermissionFragmentFactory<>(activity.getFragmentManager()),
                new DefaultPermissionDescription(), callback);
    }
}
