package com.zenvalin.barcode.handler;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;

import com.zenvalin.barcode.BarcodeAction;
import com.google.android.gms.vision.barcode.Barcode;

import java.util.Calendar;
import java.util.TimeZone;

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
        // Every text field is added as given, whether or not it is null or empty.
        // ResultHandler.putExtra is not used here. A start or end time is added when it is set.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.Events.TITLE, calendarEvent.summary)
                        .putExtra(CalendarContract.Events.EVENT_LOCATION, calendarEvent.location)
                        .putExtra(CalendarContract.Events.DESCRIPTION, calendarEvent.description)
                        .putExtra(CalendarContract.Events.STATUS, calendarEvent.status)
                        .putExtra(CalendarContract.Events.ORGANIZER, calendarEvent.organizer);
        putTime(intent, CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendarEvent.start);
        putTime(intent, CalendarContract.EXTRA_EVENT_END_TIME, calendarEvent.end);
        ResultHandler.launchIntent(activity, intent);
    }

    /**
     * Adds the time in milliseconds; a UTC time is read in UTC, any other in the local zone. A
     * missing time (null, or year -1) adds nothing.
     */
    private static void putTime(Intent intent, String key, Barcode.CalendarDateTime time) {
        if (time != null && time.year != -1) {
            Calendar calendar = Calendar.getInstance(time.isUtc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
            calendar.clear();
            calendar.set(time.year, time.month - 1, time.day, time.hours, time.minutes, time.seconds);
            intent.putExtra(key, calendar.getTimeInMillis());
        }
    }
}
