/*
 * Callback that receives an item the evaluator flagged with stop.
 */
package com.zenvalin.barcode;

public interface DetectorListener<B> {

	public void onItemDetected(B item);
}
