/*
 * Shows a contact-card barcode in seven text views. Title and organization are copied directly,
 * while name, phones, addresses, emails and URLs are turned into text by BarcodeUtil formatters.
 */
package com.zenvalin.barcode.editor;

import android.view.View;
import android.widget.TextView;

import com.zenvalin.barcode.BarcodeUtil;
import com.zenvalin.barcodelib.R;
import com.google.android.gms.vision.barcode.Barcode;

public class EditorContactInfo extends BasicEditor {
	private TextView field_title;
	private TextView field_organization;
	private TextView field_name;
	private TextView field_phone;
	private TextView field_address;
	private TextView field_email;
	private TextView field_url;

	@Override
	public int getEditorId() {
		return R.layout.editor_contact_info;
	}

	@Override
	protected void initEditorSpecificFields(View view) {
		field_title = view.findViewById(R.id.field_title);
		field_organization = view.findViewById(R.id.field_organization);
		field_name = view.findViewById(R.id.field_name);
		field_phone = view.findViewById(R.id.field_phone);
		field_address = view.findViewById(R.id.field_address);
		field_email = view.findViewById(R.id.field_email);
		field_url = view.findViewById(R.id.field_url);
	}

	@Override
	public void edit(Barcode c) {
		super.edit(c);
		
		// contactInfo itself is read without a check, so the barcode must carry contact data.
		field_title.setText(c.contactInfo.title);
		field_organization.setText(c.contactInfo.organization);
		
		// Each of these guarded fields is skipped when null. The view then keeps the text it
		// already had, either the layout default or a value from an earlier edit on the same view.
		if(c.contactInfo.name != null) field_name.setText(BarcodeUtil.formatPersonName(c.contactInfo.name));
		if(c.contactInfo.phones != null) field_phone.setText(BarcodeUtil.formatPhones(c.contactInfo.phones));
		if(c.contactInfo.addresses != null) field_address.setText(BarcodeUtil.formatAddresses(c.contactInfo.addresses));
		if(c.contactInfo.emails != null) field_email.setText(BarcodeUtil.formatEmails(c.contactInfo.emails));
		if(c.contactInfo.urls != null) field_url.setText(BarcodeUtil.formatString(c.contactInfo.urls));
	}

	@Override
	public int getMenu() {
		// The value of showScanMode set through setScanMode picks the contact menu variant.
		return showScanMode ? R.menu.contact_info_recent
				: R.menu.contact_info_book;
	}
}
