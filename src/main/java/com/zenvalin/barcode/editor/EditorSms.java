/*
 * Shows an SMS barcode as its phone number and its message.
 */
package com.zenvalin.barcode.editor;

import android.view.View;
import android.widget.TextView;

import com.zenvalin.barcodelib.R;
import com.google.android.gms.vision.barcode.Barcode;

public class EditorSms extends BasicEditor {
	private TextView phoneNumber;
	private TextView message;

	@Override
	public int getEditorId() {
		return R.layout.editor_sms;
	}

	@Override
	protected void initEditorSpecificFields(View view) {
		// The layout ids field_phonenumber and field_message differ from the names of the fields
		// that hold them.
		phoneNumber = view.findViewById(R.id.field_phonenumber);
		message = view.findViewById(R.id.field_message);
	}

	@Override
	public void edit(Barcode c) {
		super.edit(c);
		// sms is read without a check, so the barcode must hold SMS data.
		phoneNumber.setText(c.sms.phoneNumber);
		message.setText(c.sms.message);
	}
	
	@Override
	public int getMenu() {
		return showScanMode ? R.menu.sms_recent
				: R.menu.sms_book;
	}


}
