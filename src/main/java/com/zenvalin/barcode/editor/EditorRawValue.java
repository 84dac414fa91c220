/*
 * Shows a barcode only by its raw text, in a single view.
 */
package com.zenvalin.barcode.editor;

import android.view.View;
import android.widget.TextView;

import com.zenvalin.barcodelib.R;
import com.google.android.gms.vision.barcode.Barcode;

public class EditorRawValue extends BasicEditor {
	private TextView field_raw_value;

	@Override
	public int getEditorId() {
		return R.layout.editor_raw_value;
	}

	@Override
	protected void initEditorSpecificFields(View view) {
		field_raw_value = view.findViewById(R.id.field_raw_value);
	}

	@Override
	public void edit(Barcode c) {
		super.edit(c);
		// rawValue is read for every barcode type, so this view does not depend on which typed
		// field is filled.
		field_raw_value.setText(c.rawValue);
	}

	@Override
	public int getMenu() {
		// The same pair of menus is used by EditorTextValue.
		return showScanMode ? R.menu.raw_value_recent
				: R.menu.raw_value_book;
	}
}
