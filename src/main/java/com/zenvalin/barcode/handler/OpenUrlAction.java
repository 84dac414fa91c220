/*
 * Opens the URL from a scanned bookmark barcode by parsing it as given and launching a view intent
 * through ResultHandler, which shows an alert when no app can handle the URI.
 */
package com.zenvalin.barcode.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zenvalin.barcode.BarcodeAction;
import com.google.android.gms.vision.barcode.Barcode;

public class OpenUrlAction extends BarcodeAction {

    private final Barcode.UrlBookmark url;

    public OpenUrlAction(Barcode.UrlBookmark url) {
        super(null);
        this.url = url;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void action(Activity activity) {
        ResultHandler.launchIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url.url)));
    }
}
