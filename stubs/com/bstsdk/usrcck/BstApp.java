// Stand-in for the channel SDK's application base class: the game's Application extends it; the
// stand-in SDK needs nothing from it beyond being an Application.
package com.bstsdk.usrcck;

import android.app.Application;

/**
 * Application base class of the channel SDK.
 */
public class BstApp extends Application {
}
