// Stand-in for the QuickSDK host's exit notifier: the game registers one with QuickSDK to receive
// the exit result.
package com.quicksdk.notifier;

/**
 * Exit result.
 */
public interface ExitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
