/*
 * Provider for image results: the name is the fixed text IMAGE and no share text is produced.
 */
package com.zenvalin.barcode.string;

import android.app.Activity;

import com.google.android.gms.vision.barcode.Barcode;

public class StringImage extends BasicStringProvider {

    public StringImage(Barcode barcode, Activity activity) {
        super(barcode, activity);
    }

    @Override
    public String getName() {
        return "IMAGE";
    }

    @Override
    public String getStringForShare() {
        // Returns null, so callers must check before sharing.
        return null;
    }

}
