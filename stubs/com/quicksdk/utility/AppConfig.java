// Stand-in for the QuickSDK host's app configuration: the channel type and product code the host
// was set up with. The stand-in host has one fixed set-up.
package com.quicksdk.utility;

/**
 * The host's configuration.
 */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public String getChannelType() {
        return "dayouximengzhu";
    }

    public String getProductCode() {
        return "demo";
    }
}
