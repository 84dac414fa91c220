/*
 * Copies an image into the barcode book on a new background thread. A file URI built from fileName
 * goes to BarcodeUtil, and the returned bitmap is saved under the name from createNextImageName.
 * The user is then told the result through showDone or showFailed with the add-to-barcode-book
 * string.
 */
package com.zenvalin.barcode.handler;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.zenvalin.barcode.BarcodeAction;
import com.zenvalin.barcode.BarcodeUtil;
import com.zenvalin.barcodelib.R;

import java.io.File;

/**
 * Handler to add the barcode bitmap file to the barcode book
 */
public class AddToBarcodebook extends BarcodeAction {
    private final String fileName;

    public AddToBarcodebook(String fileName) {
        super(null);
        this.fileName = fileName;
    }

    @Override
    public void action(final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = new BarcodeUtil(activity).decodeBitmapUri(Uri.fromFile(new File(fileName)));
                    BarcodeUtil barcodeUtil = new BarcodeUtil(activity);
                    barcodeUtil.saveBitmap(bitmap, BarcodeUtil.createNextImageName());
                    showDone(activity, R.string.add_to_barcode_book);
                } catch (Exception e) {
                    // Any exception from the three steps above ends here. The failure is shown
                    // first, then logged with its stack trace.
                    showFailed(activity, R.string.add_to_barcode_book);
                    Log.e("PBTEST", "AddToBarcodebook", e);
                }
            }
        }).start();
    }
}
