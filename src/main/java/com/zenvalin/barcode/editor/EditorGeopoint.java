/*
 * Shows a geo-point barcode as two text views holding latitude and longitude.
 */
package com.zenvalin.barcode.editor;

import android.view.View;
import android.widget.TextView;

import com.zenvalin.barcodelib.R;
import com.google.android.gms.vision.barcode.Barcode;

public class EditorGeopoint extends BasicEditor{
	private TextView field_lat;
	private TextView field_lng;

	@Override
	public int getEditorId() {
		return R.layout.editor_geopoint;
	}

	@Override
	protected void initEditorSpecificFields(View view) {
		field_lat = view.findViewById(R.id.field_lat);
		field_lng = view.findViewById(R.id.field_lng);
	}

	@Override
	public void edit(Barcode c) {
		super.edit(c);
		// String.valueOf prints the coordinate in Java's default form without rounding; for
		// example, 48.5 becomes "48.5".
		field_lat.setText(String.valueOf(c.geoPoint.lat));
		field_lng.setText(String.valueOf(c.geoPoint.lng));
	}

	@Override
	public int getMenu() {
		return showScanMode ? R.menu.geo_recent
				: R.menu.geo_book;
	}
}
