/*
 * In an AsyncTask's background thread, turns Wi-Fi on if needed, builds a WifiConfiguration from
 * the scanned network's SSID, password and encryption type, adds it through WifiManager and
 * connects to it. It returns null in every case and logs when the network cannot be added.
 */
package com.zenvalin.barcode.handler;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Adds the scanned Wi-Fi network and enables it, turning Wi-Fi on first when it is off.
 */
public class WifiConfigManager extends AsyncTask<Barcode.WiFi, Object, Object> {

    private static final String TAG = WifiConfigManager.class.getSimpleName();

    private final WifiManager wifiManager;

    public WifiConfigManager(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    @Override
    protected Object doInBackground(Barcode.WiFi... args) {
        // Only the first argument is used, so execute must be given at least one network.
        Barcode.WiFi wifi = args[0];
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            // Wi-Fi takes a moment to come up; the network is added once it is on, or after ten
            // seconds anyway.
            for (int i = 0; i < 10 && !wifiManager.isWifiEnabled(); i++) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    // An interrupt ends the task without adding the network.
                    return null;
                }
            }
        }
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID and text keys in double quotes: an SSID of Home is
        // stored as "Home" with the quotes.
        config.SSID = quoted(wifi.ssid);
        switch (wifi.encryptionType) {
            case Barcode.WiFi.WPA:
                config.preSharedKey = quoted(wifi.password);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            case Barcode.WiFi.WEP:
                // The WEP key goes in slot 0, which is also the slot used to send, with shared-key
                // authentication and both WEP key lengths allowed.
                config.wepKeys[0] = quoted(wifi.password);
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                break;
            default:
                // Any other encryption type is treated as an open network with no key.
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        int networkId = wifiManager.addNetwork(config);
        // addNetwork returns −1 when the system refuses the configuration.
        if (networkId >= 0) {
            // true disables the other saved networks, so the device connects to this one.
            wifiManager.enableNetwork(networkId, true);
        } else {
            Log.w(TAG, "Unable to add network " + wifi.ssid);
        }
        return null;
    }

    private static String quoted(String value) {
        return "\"" + value + "\"";
    }
}
