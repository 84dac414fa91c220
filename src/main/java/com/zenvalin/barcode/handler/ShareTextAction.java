/*
 * Sends the barcode text as a plain-text ACTION_SEND through a chooser titled with
 * action_share_text, launched by ResultHandler; it asks for no permission.
 */
package com.zenvalin.barcode.handler;

import android.app.Activity;
import android.content.Intent;

import com.zenvalin.barcode.BarcodeAction;
import com.zenvalin.barcodelib.R;

/**
 * Handler to share the barcode text through a chooser.
 */
public class ShareTextAction extends BarcodeAction {

    private final String text;

    public ShareTextAction(String text) {
        super(null);
        this.text = text;
    }

    @Override
    public void action(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        ResultHandler.launchIntent(activity, Intent.createChooser(intent, activity.getString(R.string.action_share_text)));
    }
}
