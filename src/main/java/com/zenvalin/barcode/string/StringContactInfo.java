/*
 * Builds share text for a contact-card barcode, prefixing a localized label and handing the
 * formatting of name, phones, addresses, emails and URLs to BarcodeUtil.
 */
package com.zenvalin.barcode.string;

import android.app.Activity;

import com.zenvalin.barcode.BarcodeUtil;
import com.zenvalin.barcodelib.R;
import com.google.android.gms.vision.barcode.Barcode;

public class StringContactInfo extends BasicStringProvider {

    public StringContactInfo(Barcode barcode, Activity activity) {
        super(barcode, activity);
    }

    @Override
    public String getStringForShare() {
        Barcode.ContactInfo contactInfo = getBarcode().contactInfo;
        // contactInfo and barcode.contactInfo are the same object, since getBarcode returns the
        // barcode field; only the title is concatenated directly, so a null title prints as null.
        return getName() +
                ", title:" + contactInfo.title +
                ",name:" + BarcodeUtil.formatPersonName(barcode.contactInfo.name) +
                ",phones:" + BarcodeUtil.formatPhones(barcode.contactInfo.phones) +
                ",address:" + BarcodeUtil.formatAddresses(barcode.contactInfo.addresses) +
                ",email:" + BarcodeUtil.formatEmails(barcode.contactInfo.emails) +
                ",url:" + BarcodeUtil.formatString(barcode.contactInfo.urls);
    }

    @Override
    public String getName() {
        return activity.getString(R.string.contactInfo);
    }

}
