package com.zenvalin.barcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Wraps a detector and keeps the latest frame in which it found something as a picture, so the
 * camera screen can save the frame of the barcode it takes.
 */
public class DetectorWithImage<B> extends Detector<B> {

    private final Detector<B> detector;

    /**
     * Written on the detection thread before the trackers hear of the items.
     */
    public volatile Bitmap bitmap;

    public DetectorWithImage(Detector<B> detector) {
        this.detector = detector;
    }

    @Override
    public SparseArray<B> detect(Frame frame) {
        SparseArray<B> items = detector.detect(frame);
        // Frames without a find are not converted, which keeps the preview cheap.
        if (items.size() > 0) {
            bitmap = toBitmap(frame);
        }
        return items;
    }

    @Override
    public boolean isOperational() {
        return detector.isOperational();
    }

    private static Bitmap toBitmap(Frame frame) {
        if (frame.getBitmap() != null) {
            return frame.getBitmap();
        }
        Frame.Metadata metadata = frame.getMetadata();
        ByteBuffer buffer = frame.getGrayscaleImageData().duplicate();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        YuvImage image = new YuvImage(data, metadata.getFormat(), metadata.getWidth(), metadata.getHeight(), null);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, metadata.getWidth(), metadata.getHeight()), 90, jpeg);
        return BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
    }
}
