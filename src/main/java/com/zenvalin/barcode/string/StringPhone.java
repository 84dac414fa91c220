/*
 * Builds share text for a phone-number barcode: the localized label, the phone type as its integer
 * value, and the number.
 */
package com.zenvalin.barcode.string;

import android.app.Activity;

import com.zenvalin.barcodelib.R;
import com.google.android.gms.vision.barcode.Barcode;

public class StringPhone extends BasicStringProvider {

    public StringPhone(Barcode barcode, Activity activity) {
        super(barcode, activity);
    }

    @Override
    public String getStringForShare() {
        Barcode.Phone phone = getBarcode().phone;
        // Example: type 2 and number 555 give 'Label. type:2,number:555'.
        return getName() + ". type:" + phone.type +
                ",number:" + phone.number;
    }

    @Override
    public String getName() {
        return activity.getString(R.string.phone);
    }

}
