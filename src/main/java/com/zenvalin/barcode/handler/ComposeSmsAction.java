/*
 * Opens an SMS composer for a scanned SMS barcode. The phone number and the URI-encoded message
 * body form an sms: URI, which is launched as a view intent through ResultHandler; ResultHandler
 * shows an alert if no app can handle it.
 */
package com.zenvalin.barcode.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zenvalin.barcode.BarcodeAction;
import com.google.android.gms.vision.barcode.Barcode;

public class ComposeSmsAction extends BarcodeAction {

    private final Barcode.Sms sms;

    public ComposeSmsAction(Barcode.Sms sms) {
        super(null);
        this.sms = sms;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void action(Activity activity) {
        // The message is URI-encoded. For example, number 555 and message "hi & bye" give
        // "sms:555?body=hi%20%26%20bye".
        String smsURI = "sms:" + sms.phoneNumber + "?body=" + Uri.encode(sms.message);
        ResultHandler.launchIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(smsURI)));
    }
}
