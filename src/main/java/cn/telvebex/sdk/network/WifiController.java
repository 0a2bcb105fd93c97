/*
 * Thin wrapper over WifiManager for checking, switching off and dropping Wi-Fi. The connection
 * info is read once in the constructor, so getNetworkId reports the network from that moment, or 0
 * if no info was returned.
 */
package cn.telvebex.sdk.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class WifiController {

    private WifiManager wifiManager;

    private WifiInfo wifiInfo;

    public WifiController(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
    }

    public final boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public final void disableWifi() {
        if (wifiManager.isWifiEnabled()) wifiManager.setWifiEnabled(false);
    }

    public final int getNetworkId() {
        return wifiInfo == null ? 0 : wifiInfo.getNetworkId();
    }

    public final void disconnect() {
        wifiManager.disconnect();
    }

}
