/*
 * Shows a driver-license barcode. Thirteen text views are bound from the layout once, and each
 * call to edit copies the matching string of the barcode's driverLicense into them without
 * formatting.
 */
package com.zenvalin.barcode.editor;

import android.view.View;
import android.widget.TextView;

import com.zenvalin.barcodelib.R;
import com.google.android.gms.vision.barcode.Barcode;

public class EditorDriverLicense extends BasicEditor {
	/**
	 * Each view maps one-to-one to the driverLicense member of the same name, and edit fills it
	 * from that member.
	 */
	private TextView field_documentType;
	private TextView field_firstName;
	private TextView field_middleName;
	private TextView field_lastName;
	private TextView field_gender;
	private TextView field_addressStreet;
	private TextView field_addressCity;
	private TextView field_addressZip;
	private TextView field_licenseNumber;
	private TextView field_issueDate;
	private TextView field_expiryDate;
	private TextView field_birthDate;
	private TextView field_issuingCountry;

	@Override
	public int getEditorId() {
		return R.layout.editor_driver_license;
	}

	@Override
	protected void initEditorSpecificFields(View view) {
		// Every id must exist in editor_driver_license. findViewById returns null for a missing
		// id, and edit then fails on that field.
		field_documentType = view.findViewById(R.id.field_documentType);
		field_firstName = view.findViewById(R.id.field_firstName);
		field_middleName = view.findViewById(R.id.field_middleName);
		field_lastName = view.findViewById(R.id.field_lastName);
		field_gender = view.findViewById(R.id.field_gender);
		field_addressStreet = view.findViewById(R.id.field_addressStreet);
		field_addressCity = view.findViewById(R.id.field_addressCity);
		field_addressZip = view.findViewById(R.id.field_addressZip);
		field_licenseNumber = view.findViewById(R.id.field_licenseNumber);
		field_issueDate = view.findViewById(R.id.field_issueDate);
		field_expiryDate = view.findViewById(R.id.field_expiryDate);
		field_birthDate = view.findViewById(R.id.field_birthDate);
		field_issuingCountry = view.findViewById(R.id.field_issuingCountry);
	}

	@Override
	public void edit(Barcode c) {
		// The barcode is stored before the views are filled, so getName, share and search all read
		// this same license.
		super.edit(c);
		
		// driverLicense is read without a check, so this editor must only receive barcodes that
		// carry license data.
		field_documentType.setText(c.driverLicense.documentType);
		field_firstName.setText(c.driverLicense.firstName);
		field_middleName.setText(c.driverLicense.middleName);
		field_lastName.setText(c.driverLicense.lastName);
		field_gender.setText(c.driverLicense.gender);
		field_addressStreet.setText(c.driverLicense.addressStreet);
		field_addressCity.setText(c.driverLicense.addressCity);
		field_addressZip.setText(c.driverLicense.addressZip);
		field_licenseNumber.setText(c.driverLicense.licenseNumber);
		// The dates appear as the raw strings held in the barcode, whereas the calendar editor
		// formats its dates.
		field_issueDate.setText(c.driverLicense.issueDate);
		field_expiryDate.setText(c.driverLicense.expiryDate);
		field_birthDate.setText(c.driverLicense.birthDate);
		field_issuingCountry.setText(c.driverLicense.issuingCountry);
	}

	@Override
	public int getMenu() {
		// The scan flag chooses between the two driver-license menus.
		return showScanMode ? R.menu.driver_license_recent
				: R.menu.driver_license_book;
	}
}
