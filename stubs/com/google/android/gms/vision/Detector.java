// Stand-in for the Mobile Vision API's Detector: finds items in a Frame and passes each frame's
// result to a Processor (play-services-vision is never operational without the Play services app).
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    private volatile Processor<T> processor;

    /** Finds the items in one frame, keyed by item id. */
    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        return true;
    }

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Runs detect on the frame and hands the result to the processor, if one is set. */
    public void receiveFrame(Frame frame) {
        SparseArray<T> items = detect(frame);
        Processor<T> current = processor;
        if (current != null) {
            current.receiveDetections(new Detections<T>(items != null ? items : new SparseArray<T>()));
        }
    }

    /** Releases the processor, if one is set. */
    public void release() {
        Processor<T> current = processor;
        processor = null;
        if (current != null) {
            current.release();
        }
    }

    /** The items found in one frame. */
    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }

    /** Receives each frame's detections. */
    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }
}
