// Stand-in for the QuickSDK host's pay notifier: the game registers one with QuickSDK to receive
// the pay result.
package com.quicksdk.notifier;

/**
 * Pay result.
 */
public interface PayNotifier {
    void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);

    void onCancel(String cpOrderID);

    void onFailed(String cpOrderID, String message, String trace);
}
