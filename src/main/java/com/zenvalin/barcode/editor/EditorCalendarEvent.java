/*
 * Shows a calendar-event barcode. Seven text views are bound from the layout, and edit fills them
 * from the barcode's calendarEvent, passing start and end through BarcodeUtil.formatDate.
 */
package com.zenvalin.barcode.editor;

import android.view.View;
import android.widget.TextView;

import com.zenvalin.barcode.BarcodeUtil;
import com.zenvalin.barcodelib.R;
import com.google.android.gms.vision.barcode.Barcode;

public class EditorCalendarEvent extends BasicEditor {
	private TextView field_summary;
	private TextView field_description;
	private TextView field_location;
	private TextView field_organizer;
	private TextView field_status;
	private TextView field_start;
	private TextView field_end;

	@Override
	public int getEditorId() {
		return R.layout.editor_calendar_event;
	}

	@Override
	protected void initEditorSpecificFields(View view) {
		field_summary = view.findViewById(R.id.field_summary);
		field_description = view.findViewById(R.id.field_description);
		field_location = view.findViewById(R.id.field_location);
		field_organizer = view.findViewById(R.id.field_organizer);
		field_status = view.findViewById(R.id.field_status);
		field_start = view.findViewById(R.id.field_start);
		field_end = view.findViewById(R.id.field_end);
	}

	@Override
	public void edit(Barcode c) {
		// The barcode is stored first so that getName and the menu actions see the same event. The
		// views below exist only after onCreateView.
		super.edit(c);

		// calendarEvent is used without a null check, so this editor needs a barcode that carries
		// a calendar event.
		field_summary.setText(c.calendarEvent.summary);
		field_description.setText(c.calendarEvent.description);
		field_location.setText(c.calendarEvent.location);
		field_organizer.setText(c.calendarEvent.organizer);
		field_status.setText(c.calendarEvent.status);
		field_start.setText(BarcodeUtil
				.formatDate(c.calendarEvent.start));
		field_end.setText(BarcodeUtil.formatDate(c.calendarEvent.end));
	}

	@Override
	public int getMenu() {
		// The flag comes from setScanMode, so its value at the moment the menu is requested
		// decides which of the two menus appears.
		return showScanMode ? R.menu.calendar_event_recent
				: R.menu.calendar_event_book;
	}
}
