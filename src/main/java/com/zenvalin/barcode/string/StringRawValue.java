/*
 * Builds share text as the barcode's raw value, prefixed by a type label that BarcodeUtil derives
 * from the barcode.
 */
package com.zenvalin.barcode.string;

import android.app.Activity;

import com.zenvalin.barcode.BarcodeUtil;
import com.google.android.gms.vision.barcode.Barcode;

public class StringRawValue extends BasicStringProvider {

    public StringRawValue(Barcode barcode, Activity activity) {
        super(barcode, activity);
    }

    @Override
    public String getStringForShare() {
        // Produces 'label. raw', with a null raw value printed as null.
        return getName() + ". " + getBarcode().rawValue;
    }

    @Override
    public String getName() {
        return BarcodeUtil.getRawValueType(barcode);
    }

}
