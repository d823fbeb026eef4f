// Stand-in for the QuickSDK host's init notifier: the game registers one with QuickSDK to receive
// the init result.
package com.quicksdk.notifier;

/**
 * Init result.
 */
public interface InitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
