/*
 * Builds share text for an SMS barcode, appending phone number and message in a
 * sms:number?body=message form after the localized label.
 */
package com.zenvalin.barcode.string;

import android.app.Activity;

import com.zenvalin.barcodelib.R;
import com.google.android.gms.vision.barcode.Barcode;

public class StringSms extends BasicStringProvider {

    public StringSms(Barcode barcode, Activity activity) {
        super(barcode, activity);
    }

    @Override
    public String getStringForShare() {
        Barcode.Sms sms = getBarcode().sms;
        // A null number or message prints as null, e.g. 'Label. sms:null?body=null'.
        return getName() + ". sms:" + sms.phoneNumber + "?body=" + sms.message;
    }

    @Override
    public String getName() {
        return activity.getString(R.string.sms);
    }

}
