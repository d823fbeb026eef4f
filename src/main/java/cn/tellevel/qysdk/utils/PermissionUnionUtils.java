/*
 * Runs the SDK's permission flow, asking for phone state and then external storage, and reports
 * the outcome through UnionPermissionCallback. startPermission skips the whole flow and reports
 * success once a permission record has been stored. When the stored instructions flag is set, an
 * explanatory dialog comes before each request; otherwise the two requests run back to back.
 * Grants and refusals set flags on QuYouSdkConfig. Each completed request also writes the stored
 * record as true or false, so the last completed request decides what it holds.
 */
package cn.tellevel.qysdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.tellevel.qysdk.QuYouSdkConfig;
import cn.tellevel.qysdk.model.QySPConfigManager;
import cn.tellevel.qysdk.permissions.permission.PermissionLists;
import cn.tellevel.qysdk.permissions.permission.base.IPermission;

import java.util.List;

public class PermissionUnionUtils {
    Activity mActivity;
    UnionPermissionCallback mCallback;

    public PermissionUnionUtils(Activity activity, UnionPermissionCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    /*执行权限*/
    public void startPermission() {
        // Any stored record counts as done, whether it reads true or false, so a user who refused
        // earlier is not asked again and still gets onSuccess.
        if (QySPConfigManager.getPermissionUserRecrod(mActivity).isEmpty()) {
            requestPermissionSdkNeed();
        } else {
            mCallback.onSuccess();
        }
    }

    /**
     * SDK 正常运行时，需要申请场景
     */
    private void requestPermissionSdkNeed() {
        IPermission[] SDK_STORAGE_PERMISSION = new IPermission[]{PermissionLists.getReadExternalStoragePermission(), PermissionLists.getWriteExternalStoragePermission()};
        // Decides whether the two explanatory dialogs are used; the callbacks below read it as
        // well.
        boolean isDisplay =  QySPConfigManager.getGamePermissionInstructions(mActivity);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
        // The storage dialog is configured only when isDisplay is true. It is reached from the
        // first dialog's refusal or cancel, or from the phone-state callback.
        AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(mActivity);
        // The final storage step: its result sets canReadWriteSDcard and ends the flow with
        // onSuccess or onFail on the outer callback.
        PermissionUtils.OpenPermissionCallback cRwPermissionCallback = new PermissionUtils.OpenPermissionCallback() {
            @Override
            public void onSuccess(List<IPermission> permissions) {
                System.out.println("获取权限【成功】" + permissions.toString());
                QySPConfigManager.setPermissionUserRecrod(mActivity, "true");
                for (IPermission permission : permissions) {
                    if (permission.getPermissionName().contains("android.permission.READ_EXTERNAL_STORAGE") || permission.getPermissionName().contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        QuYouSdkConfig.getInstance().canReadWriteSDcard = true;
                    }
                }
                mCallback.onSuccess();
            }

            @Override
            public void onFail(List<IPermission> permissions) {
                System.out.println("获取权限【失败】" + permissions.toString());
                QySPConfigManager.setPermissionUserRecrod(mActivity, "false");
                // PermissionUtils passes only the denied list here, so the loop clears the flag
                // only for storage permissions that were refused.
                for (IPermission permission : permissions) {
                    if (permission.getPermissionName().contains("android.permission.READ_EXTERNAL_STORAGE") || permission.getPermissionName().contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        QuYouSdkConfig.getInstance().canReadWriteSDcard = false;
                    }
                }
                mCallback.onFail();
            }
        };
        // The phone-state step. Whether it is granted or denied, the flow moves on to storage,
        // through the storage dialog when isDisplay is set or by requesting directly.
        PermissionUtils.OpenPermissionCallback pRwPermissionCallback = new PermissionUtils.OpenPermissionCallback() {
            @Override
            public void onSuccess(List<IPermission> permissions) {
                System.out.println("获取权限【成功】" + permissions.toString());
                QySPConfigManager.setPermissionUserRecrod(mActivity, "true");
                for (IPermission permission : permissions) {
                    if (permission.getPermissionName().contains("android.permission.READ_PHONE_STATE")) {
                        QuYouSdkConfig.getInstance().canReadPhoneState = true;
                    }
                }
                /*设定了权限弹框，且显示了*/
                if (isDisplay) {
                    alertDialogBuilder1.show();
                }else{
                    PermissionUtils.requestPermission(mActivity, cRwPermissionCallback, SDK_STORAGE_PERMISSION);
                }
            }

            @Override
            public void onFail(List<IPermission> permissions) {
                FLogUtils.getInstance().e("获取权限【失败】" + permissions.toString());
                QySPConfigManager.setPermissionUserRecrod(mActivity, "false");
                for (IPermission permission : permissions) {
                    if (permission.getPermissionName().contains("android.permission.READ_PHONE_STATE")) {
                        QuYouSdkConfig.getInstance().canReadPhoneState = false;
                    }
                }
                /*设定了权限弹框，且显示了*/
                if (isDisplay) {
                    alertDialogBuilder1.show();
                }else{
                    PermissionUtils.requestPermission(mActivity, cRwPermissionCallback, SDK_STORAGE_PERMISSION);
                }
            }
        };
        if (isDisplay) {
            int screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
            alertDialogBuilder.setTitle("设备信息收集说明");
            alertDialogBuilder.setMessage("为方便您找回丢失的账号密码，实现查询历史账号功能，及读取设备唯一标识用于保障账号安全，我们将会收集您的设备信息");
            alertDialogBuilder.setCancelable(true);
            // Refusing here skips the phone-state request entirely but still leads to the storage
            // dialog.
            alertDialogBuilder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    QuYouSdkConfig.getInstance().canReadPhoneState = false;
                    alertDialogBuilder1.show();
                }
            });
            // Dismissing a dialog with back is taken as refusing it.
            alertDialogBuilder.setOnCancelListener(dialog -> alertDialogBuilder1.show());
            alertDialogBuilder.setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissionUtils.requestPermission(mActivity, pRwPermissionCallback, PermissionLists.getReadPhoneStatePermission());
                }
            });
            alertDialogBuilder1.setTitle("存储权限说明");
            alertDialogBuilder1.setMessage("用于访问您的存储空间，向您提供保存注册时的账号密码到相册以及游戏资源缓存、更新、下载游戏资源包的服务");
            alertDialogBuilder1.setCancelable(true);
            alertDialogBuilder1.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Refusing here ends the flow as a failure.
                    QuYouSdkConfig.getInstance().canReadWriteSDcard = false;
                    mCallback.onFail();
                }
            });
            // Backing out of the storage dialog fails the flow without touching
            // canReadWriteSDcard, unlike the negative button.
            alertDialogBuilder1.setOnCancelListener(dialog -> mCallback.onFail());
            alertDialogBuilder1.setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissionUtils.requestPermission(mActivity, cRwPermissionCallback, SDK_STORAGE_PERMISSION);
                }
            });
            // Only the first dialog is shown here; the storage dialog follows from its buttons,
            // its cancel or the phone-state callback.
            alertDialogBuilder.show();
        } else {
            // Without dialogs, phone state is asked first; its callback then asks for storage
            // through cRwPermissionCallback.
            PermissionUtils.requestPermission(mActivity, pRwPermissionCallback, PermissionLists.getReadPhoneStatePermission());
        }
    }

    public interface UnionPermissionCallback {
        void onSuccess();

        void onFail();
    }
}
