/*
 * Builds share text for a URL bookmark barcode from the localized label, the bookmark title, and a
 * URL that falls back to the raw value when the parsed one is empty.
 */
package com.zenvalin.barcode.string;

import android.app.Activity;

import com.zenvalin.barcodelib.R;
import com.google.android.gms.vision.barcode.Barcode;

public class StringUrl extends BasicStringProvider {

    public StringUrl(Barcode barcode, Activity activity) {
        super(barcode, activity);
    }

    @Override
    public String getStringForShare() {
        Barcode.UrlBookmark url = getBarcode().url;
        return getName() + ". title=" + url.title +
                ",url=" + getUrl(barcode);
    }

    @Override
    public String getName() {
        return activity.getString(R.string.url);
    }

    /**
     * Returns url.url unless it is null or empty, in which case rawValue is returned; e.g. an
     * empty url.url with raw value R gives R. barcode.url must be non-null.
     */
    public static String getUrl(Barcode barcode) {
        if (barcode.url.url == null || barcode.url.url.isEmpty()) {
            return barcode.rawValue;
        }
        return barcode.url.url;
    }

}
