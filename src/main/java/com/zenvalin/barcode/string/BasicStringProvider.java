/*
 * Shared base for the share-text providers: it holds the scanned barcode and an activity, which
 * subclasses use to read localized label strings.
 */
package com.zenvalin.barcode.string;

import android.app.Activity;

import com.google.android.gms.vision.barcode.Barcode;

public abstract class BasicStringProvider implements StringProvider {
    protected final Barcode barcode;
    protected final Activity activity;

    public BasicStringProvider(Barcode barcode, Activity activity) {
        this.barcode = barcode;
        this.activity = activity;
    }

    public Barcode getBarcode() {
        return barcode;
    }
}
