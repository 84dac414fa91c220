/*
 * Reuses BarcodeMenuActivity unchanged, adding no members.
 */
package com.zenvalin.barcode;

import com.zenvalin.barcode.menu.BarcodeMenuActivity;

public class TvBarcodeMenuActivity extends BarcodeMenuActivity {

}
