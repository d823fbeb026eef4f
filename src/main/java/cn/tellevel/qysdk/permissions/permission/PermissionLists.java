/*
 * Hands out IPermission objects for three Manifest permissions; each call makes a new private
 * Permission that only stores the name.
 */
package cn.tellevel.qysdk.permissions.permission;

import android.Manifest;

import cn.tellevel.qysdk.permissions.permission.base.IPermission;

/**
 * The permissions the SDK asks for.
 */
public final class PermissionLists {

    public static IPermission getReadExternalStoragePermission() {
        return new Permission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static IPermission getWriteExternalStoragePermission() {
        return new Permission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static IPermission getReadPhoneStatePermission() {
        return new Permission(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * equals is not overridden, so two objects for the same permission compare unequal; the
     * fragment matches results by getPermissionName instead.
     */
    private static final class Permission implements IPermission {
        private final String mName;

        Permission(String name) {
            mName = name;
        }

        @Override
        public String getPermissionName() {
            return mName;
        }

        /**
         * The name, so that result lists print readably in the logs.
         */
        @Override
        public String toString() {
            return mName;
        }
    }
}
