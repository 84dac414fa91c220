/*
 * Shows a Wi-Fi barcode: the SSID and password as given, and the numeric encryption type turned
 * into text by StringWifi.resolveEncryptionType.
 */
package com.zenvalin.barcode.editor;

import android.view.View;
import android.widget.TextView;

import com.zenvalin.barcode.string.StringWifi;
import com.zenvalin.barcodelib.R;
import com.google.android.gms.vision.barcode.Barcode;

public class EditorWifi extends BasicEditor {
	private TextView field_ssid;
	private TextView field_password;
	private TextView field_encryptionType;

	@Override
	public int getEditorId() {
		return R.layout.editor_wifi;
	}

	@Override
	protected void initEditorSpecificFields(View view) {
		field_ssid = view.findViewById(R.id.field_ssid);
		field_password = view.findViewById(R.id.field_password);
		field_encryptionType = view.findViewById(R.id.field_encryptionType);
	}

	@Override
	public void edit(Barcode c) {
		super.edit(c);
		// wifi is read without a check, so the barcode must carry network data.
		field_ssid.setText(c.wifi.ssid);
		field_password.setText(c.wifi.password);
		field_encryptionType.setText(StringWifi.resolveEncryptionType(c.wifi.encryptionType));
	}

	@Override
	public int getMenu() {
		// The scan flag set through setScanMode picks which of the two Wi-Fi menus is returned.
		return showScanMode ? R.menu.wifi_recent
				: R.menu.wifi_book;
	}
}
