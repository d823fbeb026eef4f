// Stand-in for the QuickSDK host's switch-account notifier: a login result for the account switched
// to.
package com.quicksdk.notifier;

/**
 * Switch-account result; reported like a login.
 */
public interface SwitchAccountNotifier extends LoginNotifier {
}
