/*
 * Opens an email composer for a scanned email barcode. ACTION_SENDTO with a bare mailto: URI
 * limits the choice to email apps, while the address, subject and body go in as extras. The
 * address is wrapped in a one-element array because EXTRA_EMAIL expects a String array.
 */
package com.zenvalin.barcode.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zenvalin.barcode.BarcodeAction;
import com.google.android.gms.vision.barcode.Barcode;

public class SendEmailAction extends BarcodeAction {

    private final Barcode.Email email;

    public SendEmailAction(Barcode.Email email) {
        super(null);
        this.email = email;
    }

    @Override
    public void action(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email.address});
        intent.putExtra(Intent.EXTRA_SUBJECT, email.subject);
        intent.putExtra(Intent.EXTRA_TEXT, email.body);
        ResultHandler.launchIntent(activity, intent);
    }
}
