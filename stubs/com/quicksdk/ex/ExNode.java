// Stand-in for the QuickSDK host's error-report stages: where in the flow an error was caught.
package com.quicksdk.ex;

/**
 * Stage an error is reported from.
 */
public enum ExNode {
    INIT, LOGIN, LOGOUT, PAY, EXIT
}
