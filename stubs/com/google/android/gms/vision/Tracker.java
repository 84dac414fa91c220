// Stand-in for the Mobile Vision API's Tracker: callbacks for one item followed from frame to
// frame by a MultiProcessor (play-services-vision is never operational without the Play services
// app).
package com.google.android.gms.vision;

public class Tracker<T> {

    /** The item was seen for the first time, under this id. */
    public void onNewItem(int id, T item) {
    }

    /** The item is in the current frame. */
    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    /** The item is not in the current frame. */
    public void onMissing(Detector.Detections<T> detections) {
    }

    /** The item is gone for good (or the processor was released). */
    public void onDone() {
    }
}
