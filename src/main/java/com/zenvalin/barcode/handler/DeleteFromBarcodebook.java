/*
 * Deletes the barcode book image at fileName on a background thread and reports the outcome with
 * the delete string. showDone is used when File.delete returns true, and showFailed when it
 * returns false or throws.
 */
package com.zenvalin.barcode.handler;

import android.app.Activity;
import android.util.Log;

import com.zenvalin.barcode.BarcodeAction;
import com.zenvalin.barcodelib.R;

import java.io.File;

/**
 * Handler to delete the barcode bitmap file
 */
public class DeleteFromBarcodebook extends BarcodeAction {
    private final String fileName;

    public DeleteFromBarcodebook(String fileName) {
        super(null);
        this.fileName = fileName;
    }

    @Override
    public void action(final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // File.delete returns false rather than throwing when the file is missing or
                    // cannot be removed, so both cases reach the else branch.
                    if (new File(fileName).delete()) {
                        showDone(activity, R.string.delete);
                    } else {
                        showFailed(activity, R.string.delete);
                    }
                } catch (Exception e) {
                    Log.e("PBTEST", "DeleteFromBarcodebook", e);
                    showFailed(activity, R.string.delete);
                }
            }
        }).start();
    }
}
