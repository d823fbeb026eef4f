// Stand-in for the QuickSDK host's logout notifier: the game registers one with QuickSDK to receive
// the logout result.
package com.quicksdk.notifier;

/**
 * Logout result.
 */
public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
