/*
 * Runs a Google web search for barcode text. The string is URI-encoded into the q parameter, so "a
 * b&c" becomes q=a%20b%26c, and the URL is opened as a view intent through ResultHandler.
 */
package com.zenvalin.barcode.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zenvalin.barcode.BarcodeAction;

public class SearchGoogleAction extends BarcodeAction {

    private final String searchString;

    public SearchGoogleAction(String searchString) {
        super(null);
        this.searchString = searchString;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void action(Activity activity) {
        Uri uri = Uri.parse("https://www.google.com/search?q=" + Uri.encode(searchString));
        ResultHandler.launchIntent(activity, new Intent(Intent.ACTION_VIEW, uri));
    }
}
