/*
 * Adapts the barcode book's file paths for the list view, showing each file by its stored meta
 * text when one exists, or else by a label built from its file name.
 */
package com.zenvalin.barcode.book;

import android.app.Activity;

import com.zenvalin.barcode.MetaInfoService;
import com.zenvalin.barcode.reader.BarcodeFolderItemAdapter;

import java.util.List;

class BarcodeBookItemAdapter extends BarcodeFolderItemAdapter {

    public BarcodeBookItemAdapter(Activity context, int resourceId, List<String> items) {
        super(context, resourceId, items, false);
    }

    @Override
    protected String getItemName(String item) {
        if (MetaInfoService.contains(getContext().getBaseContext(), item)) {
            return MetaInfoService.getMeta(getContext().getBaseContext(), item);
        } else {
            String fileName = item.substring(item.lastIndexOf('/') + 1);
            return fileName.substring(0, 4) + "-" + fileName.substring(4, 6) + "-" + fileName.substring(6, 8);
        }
    }
}
