// Stand-in for the QuickSDK host's login check: the host verifies the channel's user with its
// server. The stand-in accepts any user with a non-empty UID and token.
package com.quicksdk.net;

import android.app.Activity;
import android.text.TextUtils;

import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;

/**
 * The host's user verification.
 */
public class Connect {
    private static final Connect INSTANCE = new Connect();

    public static Connect getInstance() {
        return INSTANCE;
    }

    /**
     * Reports the user to notifier.onSuccess when it has a UID and a token, to onFailed otherwise.
     */
    public void login(Activity activity, UserInfo userInfo, LoginNotifier notifier) {
        if (!TextUtils.isEmpty(userInfo.getUID()) && !TextUtils.isEmpty(userInfo.getToken())) {
            notifier.onSuccess(userInfo);
        } else {
            notifier.onFailed("用户校验失败：缺少 uid 或 token", "");
        }
    }
}
