/*
 * Creates a tracker for each item the multi-processor reports. Barcode items get a fresh
 * BarcodeGraphic and a DetectorGraphicTracker that shares the overlay, listener and evaluator held
 * here. Any other item type gets null.
 */
package com.zenvalin.barcode;

import com.zenvalin.barcode.camera.GraphicOverlay;
import com.zenvalin.barcode.reader.BarcodeGraphic;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Generic factory for creating new {@link Tracker} objects.
 */
public class TrackerFactory<B> implements
		MultiProcessor.Factory<B> {

	private final GraphicOverlay<DetectorGraphic<B>> mGraphicOverlay;

	private final ResultEvaluator<B> searchExampleResultEvaluator;

	private final DetectorListener<B> detectorListener;

	public TrackerFactory(GraphicOverlay<DetectorGraphic<B>> barcodeGraphicOverlay, DetectorListener<B> detectorListener,
			ResultEvaluator<B> searchExampleResultEvaluator) {
		this.mGraphicOverlay = barcodeGraphicOverlay;
		this.detectorListener = detectorListener;
		this.searchExampleResultEvaluator = searchExampleResultEvaluator;
	}

	@Override
	public Tracker<B> create(B item) {
		if (item instanceof Barcode) {
			DetectorGraphic graphic = new BarcodeGraphic(mGraphicOverlay);
			 return new DetectorGraphicTracker<B>(mGraphicOverlay, graphic, detectorListener,
			 searchExampleResultEvaluator);
		}
		// Items that are not barcodes get no tracker.
		return null;
	}
}
