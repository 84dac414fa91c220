/*
 * Accepts a BarcodeAction; the activity runs it after permission checks.
 */
package com.zenvalin.barcode;

public interface RequestPermissionsSource {
	
	void perform(BarcodeAction barcodeAction);

}
