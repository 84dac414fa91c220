/*
 * Copies the fields of a scanned contact into the extras of an ACTION_INSERT intent on the
 * contacts list and launches it through ResultHandler. Name, addresses and URLs are first turned
 * into strings by BarcodeUtil, while phones and emails go into up to three numbered keys each.
 */
package com.zenvalin.barcode.handler;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import com.zenvalin.barcode.BarcodeAction;
import com.zenvalin.barcode.BarcodeUtil;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Handler to open the contacts app's insert screen, filled from the scanned contact. The user
 * saves the contact there.
 */
public class AddContactInfoAction extends BarcodeAction {

    /**
     * Key order matches the array index: the phone at index i goes under PHONE_KEYS[i].
     */
    private static final String[] PHONE_KEYS = {ContactsContract.Intents.Insert.PHONE,
            ContactsContract.Intents.Insert.SECONDARY_PHONE, ContactsContract.Intents.Insert.TERTIARY_PHONE};

    private static final String[] EMAIL_KEYS = {ContactsContract.Intents.Insert.EMAIL,
            ContactsContract.Intents.Insert.SECONDARY_EMAIL, ContactsContract.Intents.Insert.TERTIARY_EMAIL};

    private final Barcode.ContactInfo contactInfo;

    public AddContactInfoAction(Barcode.ContactInfo contactInfo) {
        // No permission is needed, since the contacts app itself saves the entry.
        super(null);
        this.contactInfo = contactInfo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void action(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        ResultHandler.putExtra(intent, ContactsContract.Intents.Insert.NAME, BarcodeUtil.formatPersonName(contactInfo.name));
        ResultHandler.putExtra(intent, ContactsContract.Intents.Insert.COMPANY, contactInfo.organization);
        ResultHandler.putExtra(intent, ContactsContract.Intents.Insert.JOB_TITLE, contactInfo.title);
        // The insert screen takes at most three phones and three emails.
        for (int i = 0; contactInfo.phones != null && i < Math.min(contactInfo.phones.length, PHONE_KEYS.length); i++) {
            ResultHandler.putExtra(intent, PHONE_KEYS[i], contactInfo.phones[i].number);
        }
        for (int i = 0; contactInfo.emails != null && i < Math.min(contactInfo.emails.length, EMAIL_KEYS.length); i++) {
            ResultHandler.putExtra(intent, EMAIL_KEYS[i], contactInfo.emails[i].address);
        }
        // All addresses go into the single postal field, and the URLs into the notes.
        ResultHandler.putExtra(intent, ContactsContract.Intents.Insert.POSTAL, BarcodeUtil.formatAddresses(contactInfo.addresses));
        ResultHandler.putExtra(intent, ContactsContract.Intents.Insert.NOTES, BarcodeUtil.formatString(contactInfo.urls));
        ResultHandler.launchIntent(activity, intent);
    }
}
