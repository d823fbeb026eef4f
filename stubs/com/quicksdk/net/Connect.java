// Stand-in for the QuickSDK host's login check: the host verifies the channel's user with its
// server. The stand-in accepts any user with a non-empty UID and token, and reports the real-name
// state and age a run or test gives it with setRealName (none unless given).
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

    /** What the host's server holds about the user's real-name state and age; null for none. */
    private static String realName;
    private static String age;

    public static Connect getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the real-name state ("1" for a verified adult) and the age the check reports; null for none.
     */
    public static void setRealName(String realNameState, String userAge) {
        realName = realNameState;
        age = userAge;
    }

    /**
     * Reports the checked user (its UID, name and token, with the real-name state and age) to
     * notifier.onSuccess when it has a UID and a token, to onFailed otherwise.
     */
    public void login(Activity activity, UserInfo userInfo, LoginNotifier notifier) {
        if (!TextUtils.isEmpty(userInfo.getUID()) && !TextUtils.isEmpty(userInfo.getToken())) {
            UserInfo checked = new UserInfo();
            checked.setUID(userInfo.getUID());
            checked.setUserName(userInfo.getUserName());
            checked.setToken(userInfo.getToken());
            checked.setRealName(realName);
            checked.setAge(age);
            notifier.onSuccess(checked);
        } else {
            notifier.onFailed("用户校验失败：缺少 uid 或 token", "");
        }
    }
}
