/*
 * Shows a scanned location in a maps app by launching a geo:lat,lng view intent through
 * ResultHandler. For example, latitude 48.85 and longitude 2.35 give geo:48.85,2.35.
 */
package com.zenvalin.barcode.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zenvalin.barcode.BarcodeAction;
import com.google.android.gms.vision.barcode.Barcode;

public class GeopointManager extends BarcodeAction {

    private final Barcode.GeoPoint geoPoint;

    public GeopointManager(Barcode.GeoPoint geoPoint) {
        super(null);
        this.geoPoint = geoPoint;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void action(Activity activity) {
        String geo = "geo:" + geoPoint.lat + "," + geoPoint.lng;
        ResultHandler.launchIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(geo)));
    }
}
