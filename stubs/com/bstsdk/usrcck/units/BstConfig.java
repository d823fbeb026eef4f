// Stand-in for the channel SDK's configuration: the app id the channel gave the game, part of the
// recharge signature.
package com.bstsdk.usrcck.units;

/**
 * Channel SDK settings.
 */
public class BstConfig {
    /**
     * The game's app id at the channel.
     */
    public static final String APP_ID = "10001";
}
