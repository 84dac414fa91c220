/*
 * Shows a barcode image. The bitmap is supplied from outside through setImage, and tapping it
 * opens the stored file in another app through viewImage.
 */
package com.zenvalin.barcode.editor;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.zenvalin.barcodelib.R;
import com.google.android.gms.vision.barcode.Barcode;

public class EditorImage extends BasicEditor {
	private ImageView image4barcode;

	@Override
	public int getEditorId() {
		return R.layout.editor_image;
	}

	@Override
	protected void initEditorSpecificFields(View view) {
		image4barcode = view.findViewById(R.id.image4barcode);
		image4barcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// viewImage reads the file name, so setFileName must have been called before the
				// tap.
				viewImage();
			}
		});
	}

	@Override
	public int getMenu() {
		// Returns 0 rather than a menu resource id, whatever the scan mode is.
		return 0;
	}

	public void setImage(Bitmap bitmap) {
		image4barcode.setImageBitmap(bitmap);
	}

	@Override
	public void edit(Barcode t) {
	}
}
