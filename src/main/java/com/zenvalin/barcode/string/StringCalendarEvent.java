/*
 * Builds share text for a calendar-event barcode: a localized label followed by comma-separated
 * key=value pairs read from the barcode's calendarEvent.
 */
package com.zenvalin.barcode.string;

import android.app.Activity;

import com.zenvalin.barcodelib.R;
import com.google.android.gms.vision.barcode.Barcode;

public class StringCalendarEvent extends BasicStringProvider {

    public StringCalendarEvent(Barcode barcode, Activity activity) {
        super(barcode, activity);
    }

    @Override
    public String getStringForShare() {
        // calendarEvent must be non-null; null text fields inside it print as null through string
        // concatenation, and start and end appear through their toString.
        Barcode.CalendarEvent event = getBarcode().calendarEvent;
        return getName() +
                ",summary=" + event.summary +
                ",description=" + event.description +
                ",location=" + event.location +
                ",organizer=" + event.organizer +
                ",status=" + event.status +
                ",start=" + event.start +
                ",end=" + event.end;
    }

    @Override
    public String getName() {
        return activity.getString(R.string.calendarInfo);
    }

}
