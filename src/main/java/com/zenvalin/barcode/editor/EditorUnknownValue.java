/*
 * Shows a barcode through a layout with no bound views and keeps the base-class edit, which only
 * stores the barcode.
 */
package com.zenvalin.barcode.editor;

import android.view.View;

import com.zenvalin.barcodelib.R;

public class EditorUnknownValue extends BasicEditor {

	@Override
	public int getEditorId() {
		return R.layout.editor_unknown;
	}

	@Override
	protected void initEditorSpecificFields(View view) {
	}

	@Override
	public int getMenu() {
		return showScanMode ? R.menu.unknown_recent : R.menu.unknown_book;
	}
}
