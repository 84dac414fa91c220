package com.zenvalin.barcode.menu;

/**
 * Reader mode of the menu's tabs, in tab order: barcode, text, face.
 */
public enum ReaderMode {
    DETECT_BARCODE, DETECT_TEXT, DETECT_FACE;

    /**
     * A position outside the tabs gives DETECT_BARCODE, as the menu builds the barcode grid then.
     */
    public static ReaderMode fromInt(int position) {
        if (position < 0 || position >= values().length) {
            return DETECT_BARCODE;
        }
        return values()[position];
    }
}
