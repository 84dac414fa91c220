/*
 * Shows a phone barcode: the number as given, and its type turned into text by BarcodeUtil.
 */
package com.zenvalin.barcode.editor;

import android.view.View;
import android.widget.TextView;

import com.zenvalin.barcode.BarcodeUtil;
import com.zenvalin.barcodelib.R;
import com.google.android.gms.vision.barcode.Barcode;

public class EditorPhone extends BasicEditor {
	private TextView field_phone_type;
	private TextView field_phone;

	@Override
	public int getEditorId() {
		return R.layout.editor_phone;
	}

	@Override
	protected void initEditorSpecificFields(View view) {
		field_phone_type = view.findViewById(R.id.field_phone_type);
		field_phone = view.findViewById(R.id.field_phone);
	}

	@Override
	public void edit(Barcode c) {
		super.edit(c);
		// BarcodeUtil wraps the activity stored by onCreateView, so inflation must come before
		// edit.
		BarcodeUtil bu = getBarcodeUtil();
		// The same resolver also turns email types into text.
		field_phone_type.setText(bu
				.resolveAddressType(c.phone.type));
		field_phone.setText(c.phone.number);
	}

	@Override
	public int getMenu() {
		return showScanMode ? R.menu.phone_recent
				: R.menu.phone_book;
	}
}
