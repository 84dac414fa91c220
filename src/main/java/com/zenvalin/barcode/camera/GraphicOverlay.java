package com.zenvalin.barcode.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * View drawn over the camera preview. Graphics give their positions in camera preview
 * coordinates, and the overlay scales them to its own size (mirrored for the front camera).
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {

    private final Object lock = new Object();
    private final Set<T> graphics = new LinkedHashSet<>();
    private int previewWidth;
    private int previewHeight;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * One item drawn on the overlay.
     */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public abstract boolean contains(float x, float y);

        public float translateX(float x) {
            float scaled = x * overlay.getWidthScaleFactor();
            return overlay.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? overlay.getWidth() - scaled : scaled;
        }

        public float translateY(float y) {
            return y * overlay.getHeightScaleFactor();
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void add(T graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(T graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * A copy, so callers may iterate while trackers add and remove graphics.
     */
    public List<T> getGraphics() {
        synchronized (lock) {
            return new ArrayList<>(graphics);
        }
    }

    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    /**
     * 1 until the preview size and the view size are known.
     */
    public float getWidthScaleFactor() {
        return previewWidth == 0 || getWidth() == 0 ? 1.0f : (float) getWidth() / previewWidth;
    }

    public float getHeightScaleFactor() {
        return previewHeight == 0 || getHeight() == 0 ? 1.0f : (float) getHeight() / previewHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (T graphic : getGraphics()) {
            graphic.draw(canvas);
        }
    }
}
