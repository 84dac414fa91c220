/*
 * Plugs the barcode-specific pieces into the generic viewer: it returns the barcode camera screen
 * and a folder adapter built in scan mode on the barcode_book_item layout.
 */
package com.zenvalin.barcode.reader;

import android.widget.ArrayAdapter;

import com.zenvalin.barcode.DetectedItemViewActivity;
import com.zenvalin.barcodelib.R;

import java.util.List;

public class BarcodeViewActivity extends DetectedItemViewActivity {

    @Override
    protected Class getCameraCaptureActivity() {
        return BarcodeCameraCaptureActivity.class;
    }

    @Override
    protected ArrayAdapter<String> getFolderItemAdapter(List<String> objects) {
        return new BarcodeFolderItemAdapter(this, R.layout.barcode_book_item, objects, true);
    }

}
