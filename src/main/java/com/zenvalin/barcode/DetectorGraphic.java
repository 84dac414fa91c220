/*
 * Graphic holding the tracking id and the latest item for one detection; updateItem stores the
 * item and posts a redraw, with the field volatile so the drawing thread sees the newest item.
 */
package com.zenvalin.barcode;

import com.zenvalin.barcode.camera.GraphicOverlay;

public abstract class DetectorGraphic<B> extends GraphicOverlay.Graphic {

    private int detectedItemId;

    private volatile B detectedItem;

    protected DetectorGraphic(GraphicOverlay overlay) {
        super(overlay);
    }

    public int getId() {
        return detectedItemId;
    }

    public void setId(int id) {
        this.detectedItemId = id;
    }

    public B getDetectedItem() {
        return detectedItem;
    }

    public void updateItem(B item) {
        this.detectedItem = item;
        postInvalidate();
    }

}
