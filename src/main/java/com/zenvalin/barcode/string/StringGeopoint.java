/*
 * Builds share text for a geo-location barcode as the localized label followed by latitude and
 * longitude.
 */
package com.zenvalin.barcode.string;

import android.app.Activity;

import com.zenvalin.barcodelib.R;
import com.google.android.gms.vision.barcode.Barcode;

public class StringGeopoint extends BasicStringProvider {

    public StringGeopoint(Barcode barcode, Activity activity) {
        super(barcode, activity);
    }

    @Override
    public String getStringForShare() {
        Barcode.GeoPoint geoPoint = getBarcode().geoPoint;
        // lat and lng are doubles appended with Java's default formatting, e.g. 'Label.
        // lat:48.1,lng:11.5'.
        return getName() + ". lat:" + geoPoint.lat +
                ",lng:" + geoPoint.lng;
    }

    @Override
    public String getName() {
        return activity.getString(R.string.geopoint);
    }

}
