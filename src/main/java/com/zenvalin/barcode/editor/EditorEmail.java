/*
 * Shows an email barcode. Address, subject and body are copied as they are, and the numeric type
 * is turned into text by BarcodeUtil.resolveAddressType.
 */
package com.zenvalin.barcode.editor;

import android.view.View;
import android.widget.TextView;

import com.zenvalin.barcode.BarcodeUtil;
import com.zenvalin.barcodelib.R;
import com.google.android.gms.vision.barcode.Barcode;

public class EditorEmail extends BasicEditor{
	private TextView field_email_type;
	private TextView field_address;
	private TextView field_subject;
	private TextView field_body;

	@Override
	public int getEditorId() {
		return R.layout.editor_email;
	}

	@Override
	protected void initEditorSpecificFields(View view) {
		field_email_type = view.findViewById(R.id.field_email_type);
		field_address = view.findViewById(R.id.field_address);
		field_subject = view.findViewById(R.id.field_subject);
		field_body = view.findViewById(R.id.field_body);
	}

	@Override
	public void edit(Barcode c) {
		super.edit(c);
		// BarcodeUtil is built around the activity stored by onCreateView, so edit must come after
		// inflation.
		BarcodeUtil bu = getBarcodeUtil();
		// email is read without a check, so the barcode must hold email data.
		field_email_type.setText(bu.resolveAddressType(c.email.type));
		field_address.setText(c.email.address);
		field_subject.setText(c.email.subject);
		field_body.setText(c.email.body);
	}

	@Override
	public int getMenu() {
		return showScanMode ? R.menu.email_recent
				: R.menu.email_book;
	}
}
