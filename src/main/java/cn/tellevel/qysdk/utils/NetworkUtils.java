/*
 * Reports a device IP address as text, taken either from the current Wi-Fi connection or from a
 * scan of the system's network interfaces.
 */
package cn.tellevel.qysdk.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class NetworkUtils {

    public static String getWiFiIPAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The int holds the IPv4 address in little-endian byte order, which formatIpAddress turns
        // into dotted text; with no connection it is 0, giving 0.0.0.0.
        int ipAddress = wifiInfo.getIpAddress();
        return Formatter.formatIpAddress(ipAddress);
    }

    public static String getDeviceIPAddress(boolean useWifi, Context context) {
        String ip = "";
        try {
            if (useWifi) {
                ip = getWiFiIPAddress(context);
            } else {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                // Each match overwrites ip, so the result is the last non-loopback address in the
                // scan, IPv4 or IPv6. With no match the result stays the empty string.
                for (NetworkInterface intf : interfaces) {
                    List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                    for (InetAddress addr : addrs) {
                        if (!addr.isLoopbackAddress()) {
                            ip = addr.getHostAddress();
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a missing interface list, yields the text Unavailable instead
            // of an address.
            ip = "Unavailable";
        }
        return ip;
    }
}
