// Stand-in for the OAID library's synchronous identifier helper: the OAID comes from the stand-in
// device's provider (see DeviceID.setProvidedOaid), the Android ID is read from the system.
package cn.tellevel.oaid.oaid;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

/**
 * Device identifiers read without a callback.
 */
public class DeviceIdentifier {
    /**
     * The stand-in provider is static, so there is nothing to set up for the application.
     */
    public static void register(Application application) {
    }

    /**
     * @return the provider's OAID, or "" when the device has no provider
     */
    public static String getOAID(Context context) {
        return DeviceID.providedOaid == null ? "" : DeviceID.providedOaid;
    }

    /**
     * @return Settings.Secure.ANDROID_ID, or "" when the system has none
     */
    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
