/*
 * Builds share text for an email barcode from the localized label and the email's type, address,
 * subject and body.
 */
package com.zenvalin.barcode.string;

import android.app.Activity;

import com.zenvalin.barcodelib.R;
import com.google.android.gms.vision.barcode.Barcode;

public class StringEmail extends BasicStringProvider {

    public StringEmail(Barcode barcode, Activity activity) {
        super(barcode, activity);
    }

    @Override
    public String getStringForShare() {
        Barcode.Email email = getBarcode().email;
        // type is an int and is appended as its number, not as a name; a null address, subject or
        // body prints as null.
        return getName() + ", type=" + email.type +
                ",field_address=" + email.address +
                ",field_subject=" + email.subject +
                ",field_body=" + email.body;
    }

    @Override
    public String getName() {
        return activity.getString(R.string.email);
    }

}
