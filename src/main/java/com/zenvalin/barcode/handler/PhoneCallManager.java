/*
 * Puts a scanned phone number into the dialer: a tel: URI built from the raw number is launched
 * through ResultHandler. ACTION_DIAL only fills in the dialer, and the user still places the call.
 */
package com.zenvalin.barcode.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zenvalin.barcode.BarcodeAction;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Handler to open the dialer with a phone number
 */
public class PhoneCallManager extends BarcodeAction {

    private final Barcode.Phone phone;

    public PhoneCallManager(Barcode.Phone phone) {
        super(null);
        this.phone = phone;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void action(Activity activity) {
        ResultHandler.launchIntent(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.number)));
    }
}
