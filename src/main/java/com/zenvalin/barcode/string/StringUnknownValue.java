/*
 * Provider for barcode types without a dedicated provider: both the name and the share text are
 * the BarcodeUtil type label, so the raw value is not included.
 */
package com.zenvalin.barcode.string;

import android.app.Activity;

import com.zenvalin.barcode.BarcodeUtil;
import com.google.android.gms.vision.barcode.Barcode;

public class StringUnknownValue extends BasicStringProvider {

    public StringUnknownValue(Barcode barcode, Activity activity) {
        super(barcode, activity);
    }

    @Override
    public String getStringForShare() {
        return getName();
    }

    @Override
    public String getName() {
        return BarcodeUtil.getRawValueType(barcode);
    }

}
