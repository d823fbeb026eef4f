// Stand-in for the QuickSDK host's login notifier: the game registers one with QuickSDK to receive
// the login result.
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

/**
 * Login result.
 */
public interface LoginNotifier {
    void onCancel();

    void onFailed(String message, String trace);

    void onSuccess(UserInfo userInfo);
}
