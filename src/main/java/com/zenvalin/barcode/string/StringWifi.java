/*
 * Builds share text for a Wi-Fi barcode: the localized label, SSID, password, and an encryption
 * type turned into a word by resolveEncryptionType.
 */
package com.zenvalin.barcode.string;

import android.app.Activity;

import com.zenvalin.barcodelib.R;
import com.google.android.gms.vision.barcode.Barcode;

public class StringWifi extends BasicStringProvider {

    public StringWifi(Barcode barcode, Activity activity) {
        super(barcode, activity);
    }

    @Override
    public String getStringForShare() {
        Barcode.WiFi wifi = getBarcode().wifi;
        return getName() +
                ", ssid:" + wifi.ssid +
                ",password:" + wifi.password +
                ",encryptionType:" + resolveEncryptionType(wifi.encryptionType);
    }

    @Override
    public String getName() {
        return activity.getString(R.string.wifi);
    }

    /**
     * Maps the library's WPA, WEP and OPEN constants to those words; any other value is returned
     * as its decimal number, e.g. 7 gives "7".
     */
    public static String resolveEncryptionType(int encryptionType) {
        switch (encryptionType) {
            case Barcode.WiFi.WPA:
                return "WPA";
            case Barcode.WiFi.WEP:
                return "WEP";
            case Barcode.WiFi.OPEN:
                return "OPEN";
            default:
                return String.valueOf(encryptionType);
        }
    }

}
