/*
 * Drives one graphic per tracked item through the vision tracker callbacks. onNewItem records the
 * tracking id on the graphic. Each onUpdate asks the evaluator twice: it adds and refreshes the
 * graphic when highlight is set, and notifies a non-null listener when stop is set. onMissing and
 * onDone take the graphic off the overlay, and a later highlighted update adds it back.
 */
package com.zenvalin.barcode;

import com.zenvalin.barcode.camera.GraphicOverlay;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;

/**
 * Generic tracker which highlights detected items on the overlay and reports matching ones to the listener.
 */
public class DetectorGraphicTracker<B> extends Tracker<B> {

    private final DetectorGraphic<B> graphic;

    private final GraphicOverlay<DetectorGraphic<B>> mOverlay;
    private final ResultEvaluator<B> searchExampleResultEvaluator;

    private final DetectorListener<B> detectorListener;

    public DetectorGraphicTracker(GraphicOverlay<DetectorGraphic<B>> overlay, DetectorGraphic<B> graphic, DetectorListener detectorListener, ResultEvaluator<B> searchExampleResultEvaluator) {
        mOverlay = overlay;
        this.graphic = graphic;
        this.detectorListener = detectorListener;
        this.searchExampleResultEvaluator = searchExampleResultEvaluator;
    }

    /**
     * Stores the id of the newly detected item in the graphic.
     */
    @Override
    public void onNewItem(int id, B item) {
        graphic.setId(id);
    }

    @Override
    public void onUpdate(Detector.Detections<B> detectionResults, B item) {
        // An item that is never highlighted never enters the overlay, though it can still reach
        // the listener.
        if (searchExampleResultEvaluator.evaluate(item).highlight) {
            mOverlay.add(graphic);
            graphic.updateItem(item);
        }
        if (detectorListener != null && searchExampleResultEvaluator.evaluate(item).stop) {
            detectorListener.onItemDetected(item);
        }
    }

    @Override
    public void onMissing(Detector.Detections<B> detectionResults) {
        mOverlay.remove(graphic);
    }

    @Override
    public void onDone() {
        mOverlay.remove(graphic);
    }
}
