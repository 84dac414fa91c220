/*
 * Shows a URL barcode as a title and an address. The address text comes from StringUrl.getUrl,
 * which is given the whole barcode.
 */
package com.zenvalin.barcode.editor;

import android.view.View;
import android.widget.TextView;

import com.zenvalin.barcode.string.StringUrl;
import com.zenvalin.barcodelib.R;
import com.google.android.gms.vision.barcode.Barcode;

public class EditorUrl extends BasicEditor {
	private TextView field_title;
	private TextView field_url;

	@Override
	public int getEditorId() {
		return R.layout.editor_url;
	}

	@Override
	protected void initEditorSpecificFields(View view) {
		field_title = view.findViewById(R.id.field_title);
		field_url = view.findViewById(R.id.field_url);
	}

	@Override
	public void edit(Barcode c) {
		super.edit(c);
		// url is read without a check, so the barcode must hold URL data.
		field_title.setText(c.url.title);
		field_url.setText(StringUrl.getUrl(c));
	}

	@Override
	public int getMenu() {
		return showScanMode ? R.menu.url_recent : R.menu.url_book;
	}
}
