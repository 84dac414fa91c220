/*
 * Builds share text for a driver-license barcode: the localized label, then each license field as
 * a comma-separated key=value pair in a fixed order.
 */
package com.zenvalin.barcode.string;

import android.app.Activity;

import com.zenvalin.barcodelib.R;
import com.google.android.gms.vision.barcode.Barcode;

public class StringDriverLicense extends BasicStringProvider {

    public StringDriverLicense(Barcode barcode, Activity activity) {
        super(barcode, activity);
    }

    @Override
    public String getStringForShare() {
        // driverLicense must be non-null; every field is concatenated as it is, so a missing field
        // shows as null, and no date or gender formatting is applied.
        Barcode.DriverLicense driverLicense = getBarcode().driverLicense;
        // Only the first pair follows a comma and a space, giving 'Label,
        // documentType=...,firstName=...' with no spaces after that.
        return getName() +
                ", documentType=" + driverLicense.documentType +
                ",firstName=" + driverLicense.firstName +
                ",middleName=" + driverLicense.middleName +
                ",lastName=" + driverLicense.lastName +
                ",gender=" + driverLicense.gender +
                ",addressStreet=" + driverLicense.addressStreet +
                ",addressCity=" + driverLicense.addressCity +
                ",addressZip=" + driverLicense.addressZip +
                ",licenseNumber=" + driverLicense.licenseNumber +
                ",issueDate=" + driverLicense.issueDate +
                ",expiryDate=" + driverLicense.expiryDate +
                ",birthDate=" + driverLicense.birthDate +
                ",issuingCountry=" + driverLicense.issuingCountry;
    }

    @Override
    public String getName() {
        return activity.getString(R.string.driverLicense);
    }

}
