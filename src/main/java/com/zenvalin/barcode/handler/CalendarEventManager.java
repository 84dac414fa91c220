package com.zenvalin.barcode.handler;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;

import com.zenvalin.barcode.BarcodeAction;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Action that hands a scanned calendar event to a calendar app, where the user confirms it.
 */
public class CalendarEventManager extends BarcodeAction {

    private final Barcode.CalendarEvent calendarEvent;

    public CalendarEventManager(Barcode.CalendarEvent calendarEvent) {
        super(null);
        this.calendarEvent = calendarEvent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void action(Activity activity) {
        // Every field is added as given, whether or not it is null or empty.
        // ResultHandler.putExtra is not used here.
        ResultHandler.launchIntent(activity,
                new Intent(Intent.ACTION_INSERT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.Events.TITLE, calendarEvent.summary)
                        .putExtra(CalendarContract.Events.EVENT_LOCATION, calendarEvent.location)
                        .putExtra(CalendarContract.Events.DESCRIPTION, calendarEvent.description)
                        .putExtra(CalendarContract.Events.STATUS, calendarEvent.status)
                        .putExtra(CalendarContract.Events.ORGANIZER, calendarEvent.organizer)
        );
    }
}
