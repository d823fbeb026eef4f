// Stand-in for the OAID library's asynchronous getter: asks the device's OAID provider. The
// stand-in device has no provider unless a run or test gives it one with setProvidedOaid.
package cn.tellevel.oaid.oaid;

import android.content.Context;

/**
 * Reads the OAID from the device's provider and reports it to an IGetter.
 */
public class DeviceID {
    /**
     * The OAID the stand-in device's provider gives out; null means the device has no provider.
     */
    static String providedOaid;

    /**
     * Gives the stand-in device an OAID provider that answers with this OAID, or removes the
     * provider when null.
     */
    public static void setProvidedOaid(String oaid) {
        providedOaid = oaid;
    }

    /**
     * Answers at once: the provider's OAID, or an error when the device has none.
     */
    public static void getOAID(Context context, IGetter getter) {
        if (providedOaid != null) {
            getter.onOAIDGetComplete(providedOaid);
        } else {
            getter.onOAIDGetError(new Exception("no OAID provider on this device"));
        }
    }
}
