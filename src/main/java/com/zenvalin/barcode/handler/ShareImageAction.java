package com.zenvalin.barcode.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.zenvalin.barcode.BarcodeAction;
import com.zenvalin.barcodelib.R;

import java.io.File;

/**
 * Handler to share the saved barcode picture. The file is handed on as a FileProvider content URI
 * with a read grant.
 */
public class ShareImageAction extends BarcodeAction {

    private final String fileName;

    public ShareImageAction(String fileName) {
        super(null);
        this.fileName = fileName;
    }

    @Override
    public void action(Activity activity) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider",
                new File(fileName));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ResultHandler.launchIntent(activity, Intent.createChooser(intent, activity.getString(R.string.action_share_image)));
    }
}
