// Stand-in for the Mobile Vision API's MultiProcessor: gives each detected item its own Tracker
// and follows it by id from frame to frame (play-services-vision is never operational without the
// Play services app).
package com.google.android.gms.vision;

import android.util.SparseArray;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MultiProcessor<T> implements Detector.Processor<T> {

    /** Frames in a row an item may be missing before its tracker is done. */
    private static final int MAX_MISSING_FRAMES = 3;

    private final Factory<T> factory;
    private final Map<Integer, Tracked<T>> tracked = new LinkedHashMap<Integer, Tracked<T>>();

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    /** Makes the tracker for a new item; may return null to ignore the item. */
    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    public static class Builder<T> {
        private final Factory<T> factory;

        public Builder(Factory<T> factory) {
            if (factory == null) {
                throw new IllegalArgumentException("factory is null");
            }
            this.factory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<T>(factory);
        }
    }

    private static class Tracked<T> {
        final Tracker<T> tracker;
        int missing;

        Tracked(Tracker<T> tracker) {
            this.tracker = tracker;
        }
    }

    @Override
    public synchronized void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.getDetectedItems();
        for (Tracked<T> t : tracked.values()) {
            t.missing++;
        }
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            T item = items.valueAt(i);
            if (item == null) {
                continue;
            }
            Tracked<T> t = tracked.get(id);
            if (t == null) {
                Tracker<T> tracker = factory.create(item);
                if (tracker == null) {
                    continue;
                }
                t = new Tracked<T>(tracker);
                tracked.put(id, t);
                tracker.onNewItem(id, item);
            }
            t.missing = 0;
            t.tracker.onUpdate(detections, item);
        }
        Iterator<Tracked<T>> it = tracked.values().iterator();
        while (it.hasNext()) {
            Tracked<T> t = it.next();
            if (t.missing > 0) {
                t.tracker.onMissing(detections);
                if (t.missing >= MAX_MISSING_FRAMES) {
                    it.remove();
                    t.tracker.onDone();
                }
            }
        }
    }

    /** Ends every tracker and forgets them all. */
    @Override
    public synchronized void release() {
        for (Tracked<T> t : tracked.values()) {
            t.tracker.onDone();
        }
        tracked.clear();
    }
}
