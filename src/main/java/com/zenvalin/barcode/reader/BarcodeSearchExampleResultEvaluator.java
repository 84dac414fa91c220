/*
 * Decides, for each detected barcode, whether the overlay highlights it and whether the search
 * stops. It compares the barcode with an optional example item from DetectSettings by raw value.
 * The camera activity builds it with no example item and with stopOnFirstMatch taken from
 * auto-eye, then hands it to the tracker factory.
 */
package com.zenvalin.barcode.reader;

import com.zenvalin.barcode.DetectResultAction;
import com.zenvalin.barcode.DetectSettings;
import com.zenvalin.barcode.ResultEvaluator;
import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeSearchExampleResultEvaluator extends ResultEvaluator<Barcode> {

    public BarcodeSearchExampleResultEvaluator(DetectSettings<Barcode> detectSettings) {
        super(detectSettings);
    }

    /**
     * Null item: no highlight and no stop. No example: highlight. Example given: highlight only
     * when rawValue matches. Stop follows stopOnFirstMatch for a highlighted item; a non-matching
     * one never stops the search.
     */
    @Override
    public DetectResultAction evaluate(Barcode item) {
        DetectResultAction detectResultAction = new DetectResultAction();
        if (!isValidDetection(item)) {
            detectResultAction.highlight = false;
            detectResultAction.stop = false;
        } else if (!isValidDetection(getDetectSettings().exampleItem)) {
            detectResultAction.highlight = true;
            detectResultAction.stop = getDetectSettings().stopOnFirstMatch;
        } else if (isValidMatch(item)) {
            detectResultAction.highlight = true;
            detectResultAction.stop = getDetectSettings().stopOnFirstMatch;
        } else {
            detectResultAction.highlight = false;
            detectResultAction.stop = false;
        }
        return detectResultAction;

    }

    /**
     * Only reached after both the item and the example were checked for null. It compares raw
     * values with an exact, case-sensitive equals.
     */
    private boolean isValidMatch(Barcode item) {
        return getDetectSettings().exampleItem.rawValue.equals(item.rawValue);
    }

    /**
     * The only validity rule is non-null.
     */
    private boolean isValidDetection(Barcode barcode) {
        return barcode != null;
    }
}
